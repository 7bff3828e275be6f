package com.garrara.util.reedsolomon;

/**
 * <p>
 * Thrown when an exception occurs during Reed-Solomon decoding.
 * </p>
 * 
 */
public final class ReedSolomonException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * Checked exception carrying only a message, so callers must catch or declare it.
   */
  public ReedSolomonException(String message) {
    super(message);
  }

}
