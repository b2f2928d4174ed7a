package org.pelretra.r.parser;

/**
 * A token produced by RTokenizer: special, symbol or value.
 */
public interface Token {
}
