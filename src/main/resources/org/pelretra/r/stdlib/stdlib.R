# Core functions: errors, negation, type, concatenation, sum and indexing

stop <- function(...) .Primitive("stop")

warning <- function(...) .Primitive("warning")

`!` <- function(x) .Primitive("not")

typeof <- function(x) .Primitive("typeof")

c <- function(...) .Primitive("c")

sum <- function(...) .Primitive("sum")

`[` <- function(var, row=NULL, col=NULL, drop=TRUE) .Primitive("[")
