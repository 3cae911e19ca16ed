package com.britedex.forwarder.ui.history

import androidx.annotation.StringRes
import com.britedex.forwarder.R

/** Which rows the Activity tab shows; the chips follow this order. */
enum class LogFilter(@StringRes val label: Int) {
    ALL(R.string.history_filter_all),
    SENT(R.string.history_filter_sent),
    FAILED(R.string.history_filter_failed),
}
