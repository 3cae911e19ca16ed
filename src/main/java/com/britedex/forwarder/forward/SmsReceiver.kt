package com.britedex.forwarder.forward

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.Telephony
import android.telephony.SubscriptionManager
import com.britedex.forwarder.data.IncomingSms
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Where forwarding starts: the system's broadcast of an arriving SMS. */
class SmsReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Telephony.Sms.Intents.SMS_RECEIVED_ACTION) return
        val parts = Telephony.Sms.Intents.getMessagesFromIntent(intent)?.filterNotNull().orEmpty()
        if (parts.isEmpty()) return
        val slot = intent.getIntExtra(SubscriptionManager.EXTRA_SLOT_INDEX, -1)
        val sms = IncomingSms(
            sender = parts.first().displayOriginatingAddress.orEmpty(),
            // The parts of a long message are joined from their raw user data where it is UCS-2, so
            // that a character split across two parts comes out whole.
            body = SmsText.join(parts.map { it.pdu }, parts.map { it.messageBody.orEmpty() }),
            timestamp = parts.first().timestampMillis,
            simSlot = slot.takeIf { it >= 0 },
        )
        // The dispatcher asks the backend for the free quota, so it runs after onReceive returns.
        val pending = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                ForwardDispatcher.dispatch(context.applicationContext, sms)
            } finally {
                pending.finish()
            }
        }
    }
}
