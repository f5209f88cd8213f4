package selratia.android.maxformulas

/**
 * Marker interface with no members; BaixarFormulas passes itself through it.
 */
interface OnTerminate
