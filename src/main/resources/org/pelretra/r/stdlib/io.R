# Input and output

print <- function(...) .Primitive("print")
