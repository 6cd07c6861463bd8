package app.payment

import androidx.fragment.app.Fragment

/**
 * A navigation target with no job of its own yet: the plainest fragment that opens with its
 * arguments.
 */
class PaymentFragment : Fragment() {}
