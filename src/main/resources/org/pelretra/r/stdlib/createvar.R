# Functions that create values

matrix <- function(data=NA, nrow=1, ncol=1, byrow=FALSE, dimnames=NULL) .Primitive("matrix")
