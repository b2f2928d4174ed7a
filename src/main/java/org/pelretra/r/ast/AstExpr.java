package org.pelretra.r.ast;

/**
 * Expression: a command that has a value
 * 
 *
 */
public abstract class AstExpr extends AstCommand
{
}
