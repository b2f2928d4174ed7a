/*
 * Turns R source text into an AST. The text is tokenized in full into a linked list, and every
 * parse method consumes tokens from the front of that one shared list. Commands are tried as for,
 * while, then expression, and expressions descend from the loosest to the tightest binding. Each
 * operator, index, unary form and `$` access becomes an AstFunctionCall whose function is a symbol
 * named after the operator. Most methods return null when their construct does not start at the
 * head of the list, and throw ParseException once a keyword or operator has been taken but what
 * follows is malformed. Newlines are tokens too, so whether a line break may appear somewhere
 * depends on which helper the caller uses.
 */
package org.pelretra.r.parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.r.ast.AstCommand;
import org.pelretra.r.ast.AstCommandSet;
import org.pelretra.r.ast.AstCommandWhile;
import org.pelretra.r.ast.AstExpr;
import org.pelretra.r.ast.AstFor;
import org.pelretra.r.ast.AstFunctionCall;
import org.pelretra.r.ast.AstFunctionCallArg;
import org.pelretra.r.ast.AstFunctionDecl;
import org.pelretra.r.ast.AstIf;
import org.pelretra.r.ast.AstSymbol;
import org.pelretra.r.ast.AstValue;

/**
 * Recursive descent parser for R source. Expression levels 1 to 6 bind progressively tighter. Levels
 * 1 and 2 recurse into themselves for their right operand; levels 3 and 4 loop, so `a - b - c`
 * parses as `(a - b) - c`.
 */
public class RParser
{
	/**
	 * Level 1 holds the logical operators together with the assignments "=" and "<-", so all of
	 * them share one precedence and group to the right; "=" being here is what lets named
	 * arguments be recognised later by getEqualBinop.
	 */
	private static LinkedList<String> infixLevel1 = new LinkedList<String>();
	private static LinkedList<String> infixLevel2 = new LinkedList<String>();
	private static LinkedList<String> infixLevel3 = new LinkedList<String>();
	private static LinkedList<String> infixLevel4 = new LinkedList<String>();

	/**
	 * Filled once when the class loads and only read afterwards; the lists are static, so every
	 * parser instance shares them.
	 */
	static 
	{
		infixLevel1.add("||");
		infixLevel1.add("&&");
		infixLevel1.add("&");
		infixLevel1.add("|");

		infixLevel1.add("=");

		infixLevel1.add("<-");
		
		infixLevel2.add("<");
		infixLevel2.add(">");
		infixLevel2.add(">=");
		infixLevel2.add("<=");
		infixLevel2.add("=>");
		infixLevel2.add("=<");
		infixLevel2.add("==");
		infixLevel2.add("!=");
		
		infixLevel3.add("-");
		infixLevel3.add("+");
		
		infixLevel4.add("*");
		infixLevel4.add("/");
	}
	
	/**
	 * Reads the whole stream into a string before any parsing starts, then parses it exactly like
	 * a string argument.
	 */
	public AstCommand parse(InputStream is) throws IOException, ParseException
	{
		String stdlib = LabnoteUtil.readStreamToString(is);
		return parse(stdlib);
	}
	
	/**
	 * All tokens are collected before parsing, since the parse methods look ahead and back up on
	 * the list; the loop ends when nextToken returns null.
	 */
	public AstCommand parse(String s) throws ParseException
	{
		RTokenizer p = new RTokenizer(s);
		
		Token token;
		LinkedList<Token> tokens = new LinkedList<Token>();
		while ((token = p.nextToken()) != null) 
		{
			tokens.add(token);
		}

		return parseCommandList(tokens);
	}
	
	/**
	 * Match the next non-newline token against a special token.
	 * On a match, the token and any newlines before it are removed.
	 */
	private static boolean matchAndTakeSpecial(LinkedList<Token> tokens, String expect)
	{
		if(tokens.isEmpty())
			return false;

		// cnt counts every token looked at, including the match, so removing cnt tokens drops the
		// skipped newlines and the match together; for [newline, newline, "{"] and "{", cnt is 3
		// and three tokens go. On a mismatch nothing is removed.
		Iterator<Token> ittok = tokens.iterator();
		int cnt = 0;
		while(true)
		{
			cnt++;
			if(ittok.hasNext())
			{
				Token token0 = ittok.next();
				
				if(token0.equals(RTokenizer.newline))
					continue;
				else
				{
					TokenSpecial vs = new TokenSpecial(expect);
					if(token0.equals(vs))
					{
						for(int i=0;i<cnt;i++)
							tokens.removeFirst();
						return true;
					}
					else
						return false;
				}
			}
			else
				return false;
		}
	}

	/**
	 * As matchAndTakeSpecial, but only on the same line: a leading newline gives no match.
	 */
	private static boolean matchAndTakeSpecialSameLine(LinkedList<Token> tokens, String expect)
	{
		// Keeps an operator on the next line from continuing the expression: in `a` newline `-b`,
		// the "-" is not taken as binary, so `a` ends and `-b` is parsed later as a unary minus in
		// its own command.
		return !tokens.isEmpty() && !tokens.getFirst().equals(RTokenizer.newline) && matchAndTakeSpecial(tokens, expect);
	}

	/**
	 * Unlike matchAndTakeSpecial this does not skip newlines, which is why callers run
	 * skipNewLines first; the error message lists up to ten upcoming tokens.
	 */
	private static void expect(LinkedList<Token> tokens, String expectString) throws ParseException
	{
		TokenSpecial expect = new TokenSpecial(expectString);
		if(tokens.isEmpty())
			throw new ParseException("Expecting "+expect);
		Token token0 = tokens.get(0);

		if(token0.equals(expect))
		{
			tokens.removeFirst();
			return;
		}
		else
		{
			LinkedList<Token> tokenssoon = new LinkedList<Token>();
			for(int i=0;i<tokens.size() && i<10;i++)
				tokenssoon.add(tokens.get(i));
			
			throw new ParseException("Expecting "+expect+", got "+tokenssoon);
		}
	}
	
	
	/**
	 * Discard all newline tokens at the start of the list.
	 * @return true if any newline was discarded
	 */
	private static boolean skipNewLines(LinkedList<Token> tokens) throws ParseException
	{
		// The return value matters: parseCommandList treats a skipped newline as the separator
		// between commands.
		boolean found = false;
		while(true)
		{
			if(tokens.isEmpty())
				return found;
			
			Token token0 = tokens.get(0);

			if(token0.equals(RTokenizer.newline))
			{
				found = true;
				tokens.removeFirst();
				continue;
			}
			return found;
		}
	}
	
	/**
	 * The body is an ordinary command list, so `{}` yields an empty AstCommandSet: every
	 * expression level returns null on "}" and the list stops at once.
	 */
	private AstCommandSet parseCommandBlock(LinkedList<Token> tokens) throws ParseException
	{
		if(matchAndTakeSpecial(tokens, "{"))
		{
			AstCommandSet cs = parseCommandList(tokens);
		
			skipNewLines(tokens);
			
			expect(tokens,"}");
			
			return cs;
		}
		else
			return null;
	}
	
	/**
	 * Stops when no command can be parsed or when a command is not followed by a newline; so on `a
	 * b`, only `a` is taken and `b` is left in the list.
	 */
	private AstCommandSet parseCommandList(LinkedList<Token> tokens) throws ParseException
	{
		AstCommandSet cs = new AstCommandSet();
		skipNewLines(tokens);
		while(true)
		{
			AstCommand cmd = parseCommand(tokens);
			
			if(cmd==null)
				break;
			
			cs.commands.add(cmd);
			
			if(!skipNewLines(tokens))
				break;
		}
		return cs;
	}
	
	/**
	 * Only for and while are tried here; if is parsed inside parseExprLevel1, so it is an
	 * expression and can be a value, as in `x <- if (c) 1 else 2`.
	 */
	private AstCommand parseCommand(LinkedList<Token> tokens) throws ParseException
	{
		AstCommand cmd;
		
		cmd = parseFor(tokens);
		if(cmd!=null)
			return cmd;
		
		cmd = parseWhile(tokens);
		if(cmd!=null)
			return cmd;
		
		cmd = parseExpr(tokens);
		return cmd;
	}
	
	
	private AstExpr parseIf(LinkedList<Token> tokens) throws ParseException
	{
		if(matchAndTakeSpecial(tokens, "if"))
		{
			AstIf cmdif = new AstIf();
			skipNewLines(tokens);
			expect(tokens, "(");
			skipNewLines(tokens);
			
			
			// The condition is a full level-1 expression, so it may contain assignments and
			// logical operators.
			cmdif.condition = parseExpr(tokens);
			
			if(cmdif.condition==null)
				throw new ParseException("If expecting condition expression");
			
			skipNewLines(tokens);
			expect(tokens, ")");
			
			skipNewLines(tokens);
			
			cmdif.caseTrue = parseCommand(tokens);
			if(cmdif.caseTrue==null)
				throw new ParseException("If expecting true clause");

			// matchAndTakeSpecial skips newlines first, so else may start on a later line; without
			// an else, nothing is consumed and caseFalse stays unset.
			if(matchAndTakeSpecial(tokens,"else"))
			{
				skipNewLines(tokens);
				// The false branch is a whole command, so `if (a) b else c + 1` puts `c + 1`
				// entirely in the else branch.
				cmdif.caseFalse = parseCommand(tokens);
				if(cmdif.caseFalse==null)
					throw new ParseException("If expecting false clause");
			}
			
			return cmdif;
		}
		else
			return null;
	}
	
	
	private AstCommand parseWhile(LinkedList<Token> tokens) throws ParseException
	{
		if(matchAndTakeSpecial(tokens, "while"))
		{
			AstCommandWhile cmd = new AstCommandWhile();
			skipNewLines(tokens);
			expect(tokens, "(");
			skipNewLines(tokens);
			
			
			cmd.condition = parseExpr(tokens);
			
			if(cmd.condition==null)
				throw new ParseException("While expecting condition expression");
			
			skipNewLines(tokens);
			expect(tokens, ")");
			
			skipNewLines(tokens);
			
			cmd.loop = parseCommand(tokens);
			if(cmd.loop==null)
				throw new ParseException("while expecting body");
			
			return cmd;
		}
		else
			return null;
	}
	
	
	private AstCommand parseFor(LinkedList<Token> tokens) throws ParseException
	{
		if(matchAndTakeSpecial(tokens, "for"))
		{
			AstFor cmdfor = new AstFor();
			skipNewLines(tokens);
			expect(tokens, "(");
			skipNewLines(tokens);
			
			// The loop variable must be a bare symbol token; `in` and the iteration expression
			// follow it.
			AstSymbol sym = parseSymbol(tokens);
			if(sym==null)
				throw new ParseException("Expecting variable in for-loop");
			
			cmdfor.variable = sym.name;
			
			skipNewLines(tokens);
			expect(tokens, "in");
			
			skipNewLines(tokens);
			cmdfor.iterationSet = parseExpr(tokens);
			if(cmdfor.iterationSet==null)
				throw new ParseException("Expecting set to loop over");
			
			expect(tokens, ")");
			
			skipNewLines(tokens);
			cmdfor.loop = parseCommand(tokens);
			if(cmdfor.loop==null)
				throw new ParseException("for() is expecting body");
			
			return cmdfor;
		}
		else
			return null;
	}

	
	
	/**
	 * Consumes the head token only when it is a symbol token; otherwise the list is unchanged.
	 */
	private AstSymbol parseSymbol(LinkedList<Token> tokens)
	{
		Token s = tokens.getFirst();
		if(s instanceof TokenSymbol)
		{
			tokens.removeFirst();
			return new AstSymbol(((TokenSymbol) s).sym);
		}
		
		return null;
	}
	
	/**
	 * Same pattern as parseSymbol, for literal value tokens.
	 */
	private AstValue parseValue(LinkedList<Token> tokens)
	{

		Token s = tokens.getFirst();
		if(s instanceof TokenValue)
		{
			tokens.removeFirst();
			return new AstValue(((TokenValue) s).getValue());
		}
		return null;
	}
	
	private AstExpr parseExpr(LinkedList<Token> tokens) throws ParseException
	{
		return parseExprLevel1(tokens);
	}
	
	private AstExpr parseExprLevel1(LinkedList<Token> tokens) throws ParseException
	{
		// if is tried before any operator, so an if-expression cannot be the left operand of an
		// infix operator here.
		AstExpr cmdif = parseIf(tokens);
		if(cmdif!=null)
			return cmdif;
		
		if(tokens.isEmpty())
			return null;
		
		AstExpr qa = exprLevel2(tokens);
		
		// The first listed operator that matches ends the loop, and its right side is again a
		// level-1 expression, giving right grouping: `a <- b || c` becomes `<-`(a, `||`(b, c)),
		// and `a || b <- c` becomes `||`(a, `<-`(b, c)).
		for(String infix : infixLevel1)
		{
			if(matchAndTakeSpecialSameLine(tokens, infix))
			{
				skipNewLines(tokens);
				AstExpr qb = parseExprLevel1(tokens);
				if(qb==null)
					throwExpected(tokens, "Expected right-hand side of "+infix);
				
				return makeBinOp(qa, infix, qb);
			}
		}
		
		return qa;
	}
	
	/**
	 * Every binary operator ends up as this shape, a call of the operator symbol with exactly two
	 * unnamed arguments; getEqualBinop depends on that shape when it reads arguments 0 and 1.
	 */
	public AstExpr makeBinOp(AstExpr qa, String infix, AstExpr qb)
	{
		AstFunctionCall fc = new AstFunctionCall();
		fc.function = new AstSymbol(infix);
		fc.addAnonymousArg(qa);
		fc.addAnonymousArg(qb);
		return fc;

	}

	/**
	 * Always throws, so callers' code after it is never reached with a null operand.
	 */
	private void throwExpected(LinkedList<Token> tokens, String string) throws ParseException
	{
		LinkedList<Token> tokenssoon = new LinkedList<Token>();
		for(int i=0;i<tokens.size() && i<10;i++)
			tokenssoon.add(tokens.get(i));
		
		throw new ParseException(string+", got "+tokenssoon);
	}

	private AstExpr exprLevel2(LinkedList<Token> tokens) throws ParseException
	{
		if(tokens.isEmpty())
			return null;
		
		// "!" applies to a whole level-2 expression, so `!a == b` becomes `!`(a == b).
		if(matchAndTakeSpecial(tokens, "!"))
		{
			AstExpr qa = exprLevel2(tokens);
			if(qa==null)
				throw new ParseException("! expecting expression");
			
			AstFunctionCall fc = new AstFunctionCall();
			fc.function = new AstSymbol("!");
			fc.addAnonymousArg(qa);
			return fc;
		}
		
		AstExpr qa = exprLevel3(tokens);
		
		for(String infix : infixLevel2)
		{
			if(matchAndTakeSpecialSameLine(tokens, infix))
			{
				skipNewLines(tokens);
				// Right-recursive, so `a < b < c` becomes `<`(a, `<`(b, c)).
				AstExpr qb = exprLevel2(tokens);
				if(qb==null)
					throwExpected(tokens, "Expected right-hand side of "+infix);
				
				return makeBinOp(qa, infix, qb);
			}
		}
		
		return qa;

	}
	
	
	private AstExpr exprLevel3(LinkedList<Token> tokens) throws ParseException
	{
		if(tokens.isEmpty())
			return null;
		
		AstExpr qa = exprLevel4(tokens);
		
		// "$" is checked once, after a full level-4 operand, so `a*b$c` becomes `$`(a*b, c), while
		// `x$a + 1` still parses as (x$a) + 1.
		if(matchAndTakeSpecialSameLine(tokens, "$"))
		{
			AstExpr sym = parseSymbol(tokens);
			// The index may be a symbol or a literal value token, such as a quoted name.
			if(sym==null) sym = parseValue(tokens);
			if(sym==null)
				throw new ParseException("Expecting index after $");

			AstFunctionCall cmd = new AstFunctionCall();
			cmd.function = new AstSymbol("$");
			cmd.addAnonymousArg(qa);
			cmd.addAnonymousArg(sym);
			
			qa = cmd;
		}
		
		// Left to right: after each match the scan starts over with the result as left operand.
		for(int i=0;i<infixLevel3.size();i++)
		{
			String infix = infixLevel3.get(i);
			if(matchAndTakeSpecialSameLine(tokens, infix))
			{
				skipNewLines(tokens);
				AstExpr qb = exprLevel4(tokens);
				if(qb==null)
					throwExpected(tokens, "Expected right-hand side of "+infix);
				
				qa = makeBinOp(qa, infix, qb);
				i = -1;
			}
		}
		
		return qa;
	}
	
	private AstExpr exprLevel4(LinkedList<Token> tokens) throws ParseException
	{
		if(tokens.isEmpty())
			return null;
		
		AstExpr qa = exprLevelColon(tokens);
		
		// Same restart loop as level 3, giving left grouping: `a/b*c` becomes `*`(`/`(a, b), c).
		for(int i=0;i<infixLevel4.size();i++)
		{
			String infix = infixLevel4.get(i);
			if(matchAndTakeSpecialSameLine(tokens, infix))
			{
				skipNewLines(tokens);
				AstExpr qb = exprLevelColon(tokens);
				if(qb==null)
					throwExpected(tokens, "Expected right-hand side of "+infix);
				
				qa = makeBinOp(qa, infix, qb);
				i = -1;
			}
		}
		
		// Any special token starting with % is treated as a user-defined binary operator
		if(!tokens.isEmpty())
		{
			Token token0 = tokens.getFirst();
			if(token0 instanceof TokenSpecial)
			{
				TokenSpecial ts = (TokenSpecial) token0;
				if(ts.sym.startsWith("%"))
				{
					tokens.remove();
					{
						skipNewLines(tokens);
						// The right side recurses into level 4 and the method then returns, so
						// after a % operator no further "*" is looped over: `a %% b * c` becomes
						// `%%`(a, b*c).
						AstExpr qb = exprLevel4(tokens);
						if(qb==null)
							throwExpected(tokens, "Expected right-hand side of "+ts.sym);
						
						return makeBinOp(qa, ts.sym, qb);
					}
				}
			}
		}
		
		return qa;
	}
	
	/**
	 * ":" binds tighter than "*" and "/" and looser than unary minus and "^", so `-1:3` is (-1):3.
	 */
	private AstExpr exprLevelColon(LinkedList<Token> tokens) throws ParseException
	{
		AstExpr qa = parseExprLevel5(tokens);
		// Loops, so `1:2:3` groups from the left as `:`(`:`(1, 2), 3).
		while(matchAndTakeSpecialSameLine(tokens, ":"))
		{
			skipNewLines(tokens);
			AstExpr qb = parseExprLevel5(tokens);
			if(qb==null)
				throwExpected(tokens, "Expected right-hand side of :");
			qa = makeBinOp(qa, ":", qb);
		}
		return qa;
	}
	
	private AstExpr parseExprLevel5(LinkedList<Token> tokens) throws ParseException
	{
		if(tokens.isEmpty())
			return null;
		
		// Unary minus is named "-uni" to keep it apart from binary "-". Its operand is again a
		// level-5 expression, so "^" binds tighter: `-2^2` is -(2^2).
		if(matchAndTakeSpecial(tokens, "-"))
		{
			AstExpr qa = parseExprLevel5(tokens);
			if(qa==null)
				throwExpected(tokens, "- expecting expression");
			
			AstFunctionCall cmd = new AstFunctionCall();
			cmd.function = new AstSymbol("-uni");
			cmd.addAnonymousArg(qa);
			return cmd;
		}
		
		AstExpr qa = parseExprLevel6(tokens);
		if(qa != null)
		{
			while(true)
			{
				// Applies postfix calls and indexes repeatedly, each wrapping the previous result:
				// `f(x)[1](y)` is a call of (f(x))[1] with argument y.
				AstExpr qb = parseExprLevel5rec(tokens, qa);
				if(qb==null)
					break;
				qa = qb;
			}
			// "^" groups from the right and its right operand may carry a unary minus: `2^-1`.
			if(matchAndTakeSpecialSameLine(tokens, "^"))
			{
				skipNewLines(tokens);
				AstExpr qb = parseExprLevel5(tokens);
				if(qb==null)
					throwExpected(tokens, "Expected right-hand side of ^");
				qa = makeBinOp(qa, "^", qb);
			}
		}
		
		return qa;
	}

	/**
	 * Parse a trailing (), [[]] or [] applied to the given expression
	 */
	private AstExpr parseExprLevel5rec(LinkedList<Token> tokens, AstExpr qa) throws ParseException
	{
		// A call is tried first; only the "(" on the same line counts, so a parenthesis on the
		// next line does not call the previous expression.
		AstFunctionCall expFuncCall = parseFunctionCall(qa,tokens);
		if(expFuncCall!=null)
			return expFuncCall;
		
		// "[[" is closed by two separate "]" tokens, and expect skips no newlines, so the two must
		// be adjacent; its arguments use the normal call rules, so empty positions are not
		// allowed.
		if(matchAndTakeSpecialSameLine(tokens, "[["))
		{
			AstFunctionCall cmd = new AstFunctionCall();
			cmd.function = new AstSymbol("[[");
			cmd.addAnonymousArg(qa);
			parseFunctionCallArgs(tokens, cmd);
			skipNewLines(tokens);
			expect(tokens, "]");
			expect(tokens, "]");
			return cmd;
		}
		else if(matchAndTakeSpecialSameLine(tokens, "["))
		{
			AstFunctionCall cmd = new AstFunctionCall();
			cmd.function = new AstSymbol("[");
			cmd.addAnonymousArg(qa);
			// The indexed object is already argument 0, so `m[,2]` gives arguments m, NULL, 2.
			parseArrayCallArgs(tokens, cmd);
			skipNewLines(tokens);
			expect(tokens, "]");
			return cmd;
		}
		return null;
	}
	
	private AstExpr parseExprLevel6(LinkedList<Token> tokens) throws ParseException
	{
		// A brace block counts as an expression value, so it can be an operator operand or a
		// function body.
		AstCommandSet cs = parseCommandBlock(tokens);
		if(cs!=null)
			return cs;

		if(tokens.isEmpty())
			return null;
		
		if(matchAndTakeSpecial(tokens, "function"))
			return parseFunctionDecl(tokens);
		
		// The inner expression is returned unwrapped; the grouping survives only in the tree
		// shape, e.g. `(a + b) * c` puts the `+` call under the `*` call.
		if(matchAndTakeSpecial(tokens, "("))
		{
			AstExpr expr = parseExprLevel1(tokens);
			skipNewLines(tokens);
			expect(tokens, ")");
			return expr;
		}

		return exprSymOrValue(tokens);
	}

	/**
	 * Parse function call arguments
	 */
	private void parseFunctionCallArgs(LinkedList<Token> tokens, AstFunctionCall cmd) throws ParseException
	{
		// Inside parentheses, newlines are allowed before the first argument, after each comma and
		// before the closing token; `f()` yields no arguments, and a trailing comma throws.
		skipNewLines(tokens);
		AstFunctionCallArg firstarg = parseFunctionCallArg(tokens);
		if(firstarg!=null)
		{
			cmd.args.add(firstarg);
			while(matchAndTakeSpecial(tokens, ","))
			{
				skipNewLines(tokens);
				AstFunctionCallArg arg = parseFunctionCallArg(tokens);
				if(arg==null)
				{
					throwExpected(tokens, "expecting function argument");
				}
				else
					cmd.args.add(arg);
			}
		}
		skipNewLines(tokens);
	}

	/**
	 * Parse array index arguments; empty positions become NULL
	 */
	private void parseArrayCallArgs(LinkedList<Token> tokens, AstFunctionCall cmd) throws ParseException
	{
		skipNewLines(tokens);
		AstFunctionCallArg firstarg = parseFunctionCallArg(tokens);
		if(firstarg!=null)
		{
			cmd.args.add(firstarg);
		}
		else
		{
			// Empty positions are filled with the symbol NULL: `m[1,]` gives m, 1, NULL and `m[]`
			// gives m, NULL.
			cmd.args.add(new AstFunctionCallArg(null, new AstSymbol("NULL")));
		}
		while(matchAndTakeSpecial(tokens, ","))
		{
			skipNewLines(tokens);
			AstFunctionCallArg arg = parseFunctionCallArg(tokens);
			if(arg==null)
			{
				cmd.args.add(new AstFunctionCallArg(null, new AstSymbol("NULL")));
			}
			else
				cmd.args.add(arg);
		}
		skipNewLines(tokens);
	}
	
	

	/**
	 * Parse a "switch(" argument list, where a case may be given as a name followed by = without a value
	 */
	private void parseSwitchCallArgs(LinkedList<Token> tokens, AstFunctionCall cmd) throws ParseException
	{
		skipNewLines(tokens);
		// The first argument, the switch selector, is parsed normally; only later cases may be
		// given as `name =` with no value.
		AstFunctionCallArg firstarg = parseFunctionCallArg(tokens);
		if(firstarg!=null)
		{
			cmd.args.add(firstarg);
			while(matchAndTakeSpecial(tokens, ","))
			{
				skipNewLines(tokens);
				AstFunctionCallArg arg = parseSwitchCallArg(tokens);
				if(arg==null)
				{
					throwExpected(tokens, "expecting function argument");
				}
				else
					cmd.args.add(arg);
				}
		}
		skipNewLines(tokens);
	}


	/**
	 * Parse a function call applied to the given expression
	 */
	private AstFunctionCall parseFunctionCall(AstExpr qa, LinkedList<Token> tokens) throws ParseException
	{
		if(matchAndTakeSpecialSameLine(tokens, "("))
		{
			AstFunctionCall cmd = new AstFunctionCall();
			cmd.function = qa;
			
			// The special handling applies only when the callee is the bare symbol switch, not an
			// expression that yields it.
			if(cmd.function instanceof AstSymbol && ((AstSymbol)cmd.function).name.equals("switch"))
			{
				parseSwitchCallArgs(tokens, cmd);
			}
			else
			{
				parseFunctionCallArgs(tokens, cmd);
			}
			
			expect(tokens,")");
			
			return cmd;
		}
		
		return null;
	}

	/**
	 * Parse function _prototype_ argument list
	 */
	private AstFunctionDecl parseFunctionPrototype(LinkedList<Token> tokens) throws ParseException
	{
		if(matchAndTakeSpecial(tokens, "("))
		{
			// This AstFunctionDecl only carries the argument list; parseFunctionDecl copies its
			// args into the declaration it returns.
			AstFunctionDecl cmd = new AstFunctionDecl();
			
			// `function()` gives an empty list, since parseFunctionPrototypeArg returns null on
			// ")".
			AstFunctionCallArg firstarg = parseFunctionPrototypeArg(tokens);
			
			if(firstarg!=null)
			{
				cmd.args.add(firstarg);
				while(matchAndTakeSpecial(tokens, ","))
				{
					AstFunctionCallArg arg = parseFunctionPrototypeArg(tokens);
					if(arg==null)
						throw new ParseException("expecting function argument");
					cmd.args.add(arg);
				}
			}
			
			skipNewLines(tokens);

			expect(tokens,")");

			return cmd;
		}
		return null;
	}

	
	
	
	private AstFunctionCallArg parseFunctionCallArg(LinkedList<Token> tokens) throws ParseException
	{
		AstExpr oneexp = parseExpr(tokens);
		if(oneexp==null)
			return null;
		
		// Named arguments are recognised after parsing: `f(n = 3)` first parses as `=`(n, 3) and
		// is turned into an argument named n with value 3; if the left side is not a symbol, as in
		// `f(g(x) = 3)`, the `=` call stays an unnamed argument.
		AstFunctionCallArg a = getEqualBinop(oneexp);
		if(a!=null)
			return a;
			
		return new AstFunctionCallArg(null, oneexp);
	}
	
	public static AstFunctionCallArg getEqualBinop(AstExpr oneexp) 
	{
		return getEqualBinop(oneexp, "=");
	}

	public static AstFunctionCallArg getEqualBinop(AstExpr oneexp, String op) 
	{
		if(oneexp instanceof AstFunctionCall)
		{
			AstFunctionCall fc = (AstFunctionCall) oneexp;
			if(fc.function.equals(new AstSymbol(op)))
			{
				// Arguments 0 and 1 are the left and right operands, as laid out by makeBinOp.
				AstFunctionCallArg argLeft = fc.args.get(0);
				AstFunctionCallArg argRight = fc.args.get(1);
				if(argLeft.value instanceof AstSymbol)
					return new AstFunctionCallArg((AstSymbol)argLeft.value, argRight.value);
			}
		}

		return null;
	}

	private AstFunctionCallArg parseSwitchCallArg(LinkedList<Token> tokens) throws ParseException
	{
		// A copy is kept because a failed parse may already have consumed tokens; restoring with
		// clear and addAll refills the caller's own list object rather than replacing it.
		LinkedList<Token> savedlist = new LinkedList<Token>(tokens);
		try{
			return parseFunctionCallArg(tokens);
		}
		catch (ParseException e)
		{
			// Fall back to a case of the form "name =" with no value
			tokens.clear();
			tokens.addAll(savedlist);
			
			try{
			AstSymbol sym = parseSymbol(tokens);
			skipNewLines(tokens);
			expect(tokens,"=");
			return new AstFunctionCallArg(sym, null);
			}
			catch (Exception e2)
			{
				throw e;
			}
			
		}
		
	}

	private AstFunctionCallArg parseFunctionPrototypeArg(LinkedList<Token> tokens) throws ParseException
	{
		skipNewLines(tokens);
		AstExpr oneexp = parseExpr(tokens);
		if(oneexp==null)
			return null;
		
		// A bare name, as x in `function(x, y = 2)`, is an argument without a default; `y = 2`
		// goes through getEqualBinop, and anything else, such as `function(1)`, throws.
		if(oneexp instanceof AstSymbol)
		{
			return new AstFunctionCallArg((AstSymbol)oneexp, null);
		}
		
		AstFunctionCallArg a = getEqualBinop(oneexp);
		if(a!=null)
			return a;
		
		throw new ParseException("Function prototype expecting name(=value)");
	}
	
	private AstExpr parseFunctionDecl(LinkedList<Token> tokens) throws ParseException
	{
		AstFunctionDecl expFuncCall = parseFunctionPrototype(tokens);
		if(expFuncCall==null)
			throw new ParseException("Expecting function prototype");

		AstFunctionDecl fdecl = new AstFunctionDecl();
		fdecl.args = expFuncCall.args;
		
		skipNewLines(tokens);
		
		// The body is a whole command, so either a brace block or a single expression:
		// `function(x) x + 1` takes all of `x + 1` as the body.
		fdecl.body = parseCommand(tokens);
		if(fdecl.body==null)
			throwExpected(tokens, "Expecting function body");

		
		return fdecl;
	}
	
	private AstExpr exprSymOrValue(LinkedList<Token> tokens) throws ParseException
	{
		// Values are tried before symbols; for a special token such as ")", neither matches and
		// null is returned with nothing consumed, which is how callers see where an expression
		// ends.
		AstValue v = parseValue(tokens);
		if(v!=null)
			return v;
		
		AstSymbol s = parseSymbol(tokens);
		if(s!=null)
			return s;
		
		return null;
	}
}
