/*
 * Checked exception with no message or cause of its own.
 */
package com.garrara.xz;

/**
 * Internal exception
 */
class IndexIndicatorException extends Exception {

	private static final long serialVersionUID = 1L;

}
