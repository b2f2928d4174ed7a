# Mathematical functions; -uni is the unary minus the parser produces

sqrt <- function(x) .Primitive("sqrt")

`-uni` <- function(x) .Primitive("-uni")
