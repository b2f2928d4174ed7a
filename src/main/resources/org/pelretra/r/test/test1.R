# Script run by TestParser: each top-level expression prints its value

x <- c(1, 2, 3)
x
sum(x)
sqrt(16)
print(x)
x[2]
1:3
x < 2
x <= 2
x * 2 + 1
length(x)
typeof(x)
is.vector(x)
is.null(NULL)

f <- function(a) {
  return(a * 2)
  99
}
f(3)

sign <- function(v) {
  if (v < 0) {
    return("negative")
  } else if (v == 0) {
    return("zero")
  }
  "positive"
}
sign(-5)
sign(0)
sign(5)

total <- 0
for (i in 1:4) {
  total <- total + i
}
total

m <- matrix(c(1, 2, 3, 4), nrow=2)
length(m)

warning("only a warning")
pnorm(1.96)
dbinom(2, size=5, prob=0.5)
dexp(1, rate=2)

# The loop stays last: the parser ends the script after a while loop
n <- 1
while (n < 10) {
  print(n)
  n <- n * 2
}
