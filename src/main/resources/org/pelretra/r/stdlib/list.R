# List functions: no list primitives are registered yet
