# Notebook functions: plots drawn into image objects of the document, and tables read from it

labstory.lplot.new <- function() .Primitive("labstory.lplot.new")

labstory.lplot.show <- function(plot) .Primitive("labstory.lplot.show")

labstory.lplot.points <- function(plot, x, y) .Primitive("labstory.lplot.points")

labstory.lplot.lines <- function(plot, x, y) .Primitive("labstory.lplot.lines")

labstory.lplot.hist <- function(plot, data, breaks=10) .Primitive("labstory.lplot.hist")

labstory.import.table <- function(name, documentid="") .Primitive("labstory.import.table")

# The short names that scripts (such as a new script section's) call
lplot.new <- labstory.lplot.new
lplot.show <- labstory.lplot.show
lplot.points <- labstory.lplot.points
lplot.lines <- labstory.lplot.lines
lplot.hist <- labstory.lplot.hist
