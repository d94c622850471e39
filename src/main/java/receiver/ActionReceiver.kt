/*
 * Broadcast receiver that maps intent actions to callbacks: register builds an IntentFilter from
 * the listed actions, registers the receiver with the given context, and returns it so the caller
 * can unregister it later.
 */
package receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

class ActionReceiver(private val actions: List<Pair<String, (() -> Unit)?>>) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null) {
            return
        }
        val action = intent?.action ?: return
        // Only the first pair whose action matches runs, so a duplicated action fires just its
        // earliest callback; a null callback does nothing.
        actions.find { (listedAction) ->
            action == listedAction
        }?.second?.invoke()
    }

    companion object {

        /**
         * 注册广播, 使用方式:
         * ```
         * val receiver = ActionReceiver.register(
         *     context,
         *     "action1" to {},
         *     "action2" to {},
         *     ...
         * )
         * ```
         */
        @JvmStatic
        fun register(context: Context, vararg actions: Pair<String, (() -> Unit)?>): ActionReceiver {
            val receiver = ActionReceiver(actions.asList())
            context.registerReceiver(receiver, IntentFilter().apply {
                actions.forEach { (action) ->
                    addAction(action)
                }
            })
            return receiver
        }
    }
}
