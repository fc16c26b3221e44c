package tv.vhx.inapp

/** A product that the store offers. */
class Subscription(val productId: String)
