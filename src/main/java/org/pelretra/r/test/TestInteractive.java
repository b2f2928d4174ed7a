/*
 * A Swing console for the R interpreter in which each line typed into the bottom text field is
 * parsed into an AstCommand and executed against one REnvironment that lives as long as the
 * window. The executor's output stream is redirected into the read-only text area, so results
 * appear under the echoed command. Each entered line is pushed onto the front of a history list,
 * and the Up and Down arrow keys step through it. Parse and execution failures are written to the
 * text area, with stack traces on standard error.
 */
package org.pelretra.r.test;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.LinkedList;

import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.pelretra.labnotePostload.rprim.RegisterLabstoryLib;
import org.pelretra.r.ast.AstCommand;
import org.pelretra.r.exec.REnvironment;
import org.pelretra.r.exec.RExecException;
import org.pelretra.r.exec.RExecutor;
import org.pelretra.r.parser.ParseException;
import org.pelretra.r.parser.RParser;

public class TestInteractive extends JFrame {
	private static final long serialVersionUID = 1L;
	/**
	 * Shared by every command, so variables defined on one line stay visible to later lines.
	 */
	private REnvironment env=new REnvironment();
	private RExecutor exec=new RExecutor(env);
	final JTextArea textout=new JTextArea();
	final JTextField tfInput=new JTextField();
	/**
	 * Newest entry first, because each submitted line is added with addFirst.
	 */
	private LinkedList<String> history=new LinkedList<String>();
	/**
	 * Minus one means the user is not browsing history; otherwise it is an index into history,
	 * where 0 is the most recent line.
	 */
	private int curhist=-1;
	
	public TestInteractive() {
		//Register the library primitives with the executor
		RegisterLabstoryLib.reg(exec, env, null);
		
		// Interpreter output reaches the text area in chunks of bytes, and each chunk is decoded
		// with the default charset.
		exec.os = new PrintStream(new OutputStream() {
			@Override
			public void write(int c) throws IOException {
				addText(""+(char)c);
			}
			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				addText(new String(b, off, len));
			}
		});
		tfInput.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String s=tfInput.getText();
				// The line is stored before parsing, so lines that fail to parse can still be
				// recalled and edited.
				history.addFirst(s);
				tfInput.setText("");
				// Resetting the index makes the next Up press show the line just entered.
				curhist=-1;
				// The command is echoed before execution, so any output it prints appears below
				// it.
				addText("@ "+s+"\n");
				try {
					RParser p=new RParser();
					// A fresh parser is used for each line; only env and exec carry state between
					// commands.
					AstCommand cs=p.parse(s);
					System.out.println("AST "+cs);
					exec.exec(env,cs);
				} catch (ParseException ee) {
					System.out.println(ee);
					addText("PARSE ERROR: "+ee.getMessage());
					ee.printStackTrace();
				} catch (RExecException ee) {
					addText("EXECUTION ERROR: "+ee.getMessage());
					ee.printStackTrace();
				} catch (Throwable ee) {
					// Any other failure, including runtime exceptions, is reported here as well; a
					// null message shows as the text null.
					addText("EXECUTION ERROR: "+ee.getMessage());
					ee.printStackTrace();
				}
			}
		});
		tfInput.addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent e) {}
			// Example with a, b and c entered in that order, so history is [c, b, a]: Up moves
			// from -1 to 0 and shows c, Up again shows b, Down returns to c, and a further Down
			// reaches -1 and clears the field. Up at the oldest entry stays there and shows it
			// again.
			public void keyReleased(KeyEvent e) {
				if(e.getKeyCode()==KeyEvent.VK_UP || e.getKeyCode()==KeyEvent.VK_DOWN) {
					if(e.getKeyCode()==KeyEvent.VK_UP && curhist<history.size()-1)
						curhist++;
					else if(e.getKeyCode()==KeyEvent.VK_DOWN && curhist>-1) 
						curhist--;
					if(curhist==-1)
						tfInput.setText("");
					else {
						String s=history.get(curhist);
						tfInput.setText(s);						
					}
				}
			}
			public void keyPressed(KeyEvent e) {}
		});
		
		
		
		this.setLayout(new BorderLayout());
		this.add(textout, BorderLayout.CENTER);
		this.add(tfInput, BorderLayout.SOUTH);
		// 3 is JFrame.EXIT_ON_CLOSE, so closing the window ends the program.
		this.setDefaultCloseOperation(3);
		this.setSize(600,400);
		this.setVisible(true);
		// Focus is requested after the frame is shown, so typing goes to the input field straight
		// away.
		tfInput.requestFocus();
		textout.setEditable(false);
		
		// Decoded as family courier at point size 12, and used for both the transcript and the
		// input.
		Font f=Font.decode("courier-12");
		textout.setFont(f);
		tfInput.setFont(f);
	}
	
	private void addText(String s) {
		// The whole transcript is rebuilt on each call, from the action listener and from every
		// write to the output stream, so each call costs time in proportion to the text so far.
		textout.setText(textout.getText()+s);
	}

	public static void main(String[] args) {
		new TestInteractive();
	}
}
