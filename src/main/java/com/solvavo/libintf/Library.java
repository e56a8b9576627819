/*
 * One entry point: a call name and its arguments go in, and an array of results comes out.
 */
package com.solvavo.libintf;

/**
 * Something that serves named calls with positional arguments.
 */
public interface Library {
    Object[] execute(String name, Object[] args);
}
