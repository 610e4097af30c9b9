package app.listener

/**
 * Marks a callback that is told when a piece of work completes. CertCheckCallback is one; the
 * callers reach its members through its own type, so this type declares none.
 */
interface CompletionListener
