/*
 * Renders the account phones screen in Compose and sends every account action through one runner
 * that allows only one action at a time. PhonesScreen collects the account, its loaded flag and
 * the stored role from the app container, and refreshes the account once when it opens. It then
 * branches on whether the role is family. Owners see the phone list, the invite and join-by-code
 * card, web linking by QR or typed code, and Google linking. Family phones see the list and a
 * leave button. Clicks only set the dialog state; the when block at the end shows the matching
 * dialog, and its confirm button closes the dialog before handing the call to run, which reports
 * the result in the snackbar.
 */
package com.britedex.forwarder.ui.account

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.text.format.DateUtils
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.rounded.Login
import androidx.compose.material.icons.rounded.AccountCircle
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Key
import androidx.compose.material.icons.rounded.Language
import androidx.compose.material.icons.rounded.QrCodeScanner
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material.icons.rounded.Smartphone
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning
import com.britedex.forwarder.R
import com.britedex.forwarder.container
import com.britedex.forwarder.network.AccountPhone
import com.britedex.forwarder.network.Invite
import com.britedex.forwarder.ui.components.AppCard
import com.britedex.forwarder.ui.components.AppTextField
import com.britedex.forwarder.ui.components.BackHeader
import com.britedex.forwarder.ui.components.BrandButton
import com.britedex.forwarder.ui.components.GhostButton
import com.britedex.forwarder.ui.components.SectionLabel
import com.britedex.forwarder.ui.components.ltr
import com.britedex.forwarder.ui.theme.brandBlack
import com.britedex.forwarder.ui.theme.brandOrange
import com.britedex.forwarder.ui.theme.brandOrangeSoft
import com.britedex.forwarder.ui.theme.danger
import java.time.Instant
import java.util.Locale
import kotlinx.coroutines.launch

// Labels shown inside the text buttons of the phones screen.
internal val typeCodeButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.acct_type_code))
}

internal val googleUnlinkButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.acct_google_unlink))
}

internal val renameButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.acct_rename))
}

/**
 * Uses the danger color, the same as the remove button that PhoneRow draws.
 */
internal val removeButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.acct_remove), color = danger)
}

internal val renameCancelButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.acct_cancel))
}

/**
 * Renders the same text as renameCancelButtonLabel; the two are kept as separate values.
 */
internal val removeCancelButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.acct_cancel))
}

/**
 * شاشة الهواتف المرتبطة بالحساب: قائمة الهواتف، دعوة الأسرة، ربط الويب وربط Google.
 */
@Composable
fun PhonesScreen(onBack: () -> Unit) {
    // One context serves the container lookup, string formatting, the barcode scanner, the share
    // chooser and findActivity.
    val context = LocalContext.current
    val container = context.container
    val account by container.account.account.collectAsState()
    val loaded by container.account.loaded.collectAsState()
    // The initial null means isFamily is false until the first role is emitted, so the owner
    // sections can show briefly for a family phone.
    val role by container.settings.accountRole.collectAsState(initial = null)
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }

    // busy is shared by run and the header spinner, so the spinner shows exactly while a run block
    // is suspended.
    var busy by remember { mutableStateOf(false) }
    /** دعوة الأسرة المعروضة بعد إنشائها. */
    var invite by remember { mutableStateOf<Invite?>(null) }
    // Holds which dialog is open, with null meaning none; the when block at the end of this
    // function reads it to pick the dialog.
    var dialog by remember { mutableStateOf<Dialog?>(null) }

    // Keyed on Unit, so the refresh runs once each time the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) { container.account.refresh() }

    val isFamily = role == "family"
    val phones = account?.phones.orEmpty()
    // Falls back to 3 while no account is held, so the intro and seat texts always have a number
    // to format.
    val maxPhones = account?.maxPhones ?: 3

    /** يشغّل عملية واحدة في كل مرة؛ يعرض الخطأ الذي تعيده العملية أو رسالة النجاح [done] إن وُجدت. */
    fun run(done: String? = null, block: suspend () -> String?) {
        // A call made while another block is running returns here at once and is dropped, not
        // queued.
        if (busy) return
        busy = true
        scope.launch {
            val err = block()
            // busy is cleared before showSnackbar, because showSnackbar suspends until the
            // snackbar goes away; clearing it afterwards would keep the spinner and the lock on
            // for that time.
            busy = false
            (err ?: done)?.let { snackbar.showSnackbar(it) }
        }
    }

    /** يمسح رمز QR لربط الويب؛ عند الفشل يُفتح إدخال الرمز يدوياً. */
    fun scanWebCode() {
        // Restricts the scanner to QR codes only and lets it zoom in automatically on a small
        // code.
        val options = GmsBarcodeScannerOptions.Builder()
            .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
            .enableAutoZoom()
            .build()
        // The listeners run on the main thread after the scanner returns; neither one touches busy
        // unless run is reached.
        GmsBarcodeScanning.getClient(context, options).startScan()
            .addOnSuccessListener { barcode ->
                barcode.rawValue?.let { contents ->
                    run(context.getString(R.string.acct_web_done)) {
                        // A barcode with a null raw value skips this call entirely, so nothing is
                        // claimed and no message is shown.
                        container.account.claimWebCode(contents)
                    }
                }
            }
            .addOnFailureListener {
                // showSnackbar suspends, so it needs a coroutine from the remembered scope; the
                // manual-entry dialog on the next line opens without waiting for it.
                scope.launch { showScanUnavailable(snackbar, context) }
                dialog = Dialog.WebCode
            }
    }

    Box(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        contentAlignment = Alignment.TopStart,
    ) {
        // ======== الشريط العلوي ========
        Column(
            Modifier.fillMaxSize(),
        ) {
            // The spinner passed here is the only progress indicator on the screen and depends
            // only on busy.
            BackHeader(stringResource(R.string.acct_phones_title), onBack) {
                if (busy) {
                    CircularProgressIndicator(
                        Modifier
                            .size(22.dp)
                            .padding(end = 4.dp),
                        color = brandOrange,
                        strokeWidth = 2.dp,
                    )
                }
            }

            // weight(1f) gives the scrolling column all the height left under the header, so only
            // this part scrolls and the header stays in place.
            Column(
                Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 20.dp)
                    .navigationBarsPadding(),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // maxPhones is formatted into the intro, so it shows the fallback of 3 until the
                // account loads.
                Text(
                    stringResource(R.string.acct_intro, maxPhones),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )

                // خطأ تحميل الحساب — يظهر مع إعادة المحاولة.
                if (loaded == false && account == null) {
                    // Reached only when loading has reported false and no account is held; an
                    // account already in memory hides this error even after a failed refresh.
                    Text(
                        stringResource(R.string.acct_load_failed),
                        color = danger,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // Retry calls refresh directly, not through run, so it neither sets busy nor
                    // shows the spinner, and it can overlap a running action.
                    GhostButton(
                        stringResource(R.string.integrations_retry),
                        { scope.launch { container.account.refresh() } },
                    )
                }

                // هاتف من الأسرة: لا يدير الحساب.
                if (isFamily) Note(stringResource(R.string.acct_family_note))

                // ======== قسم «هواتفي» ========
                if (phones.isNotEmpty()) {
                    // The trailing text shows used and total seats, for example 2 of 3 for two
                    // phones on an account with maxPhones 3.
                    SectionLabel(
                        stringResource(R.string.acct_phones),
                        Modifier.padding(top = 8.dp),
                    ) {
                        Text(
                            stringResource(R.string.acct_seats, phones.size, maxPhones),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                    AppCard(Modifier.fillMaxWidth()) {
                        phones.forEachIndexed { index, phone ->
                            if (index > 0) {
                                // The 66dp inset equals the row's 16dp start padding plus the 36dp
                                // IconBox plus the 14dp spacer, so the divider lines up with the
                                // text column.
                                HorizontalDivider(
                                    modifier = Modifier.padding(start = 66.dp),
                                    color = MaterialTheme.colorScheme.outlineVariant,
                                )
                            }
                            // Each lambda captures its own phone, so the dialog acts on the row
                            // that was tapped even if the list changes while the dialog is open.
                            PhoneRow(
                                phone = phone,
                                canManage = !isFamily,
                                onRename = { dialog = Dialog.Rename(phone) },
                                onRemove = { dialog = Dialog.Remove(phone) },
                            )
                        }
                    }
                }

                // ======== أفعال الأسرة (مالك الحساب فقط) ========
                if (!isFamily) {
                    // This whole branch, including web and Google linking, is shown only to phones
                    // whose role is not family.
                    SectionLabel(stringResource(R.string.acct_family_tag), Modifier.padding(top = 8.dp))

                    // دعوة معروضة.
                    invite?.let { current ->
                        InviteCard(current, onShare = {
                            val text = context.getString(
                                R.string.acct_share_text, PLAY_LINK, current.code,
                            )
                            context.startActivity(
                                Intent.createChooser(
                                    Intent(Intent.ACTION_SEND)
                                        .setType("text/plain")
                                        .putExtra(Intent.EXTRA_TEXT, text),
                                    null,
                                ),
                            )
                        })
                    }

                    // The card holds up to two rows, "add family" and "have a code", and either
                    // one can be hidden by the conditions below.
                    AppCard(Modifier.fillMaxWidth()) {
                        if (invite == null) {
                            ActionRow(
                                icon = Icons.Rounded.Add,
                                title = stringResource(R.string.acct_add_family),
                                body = stringResource(R.string.acct_add_family_body),
                                onClick = {
                                    run {
                                        // createInvite returns a Kotlin Result: on success the
                                        // invite is stored, which shows the InviteCard and hides
                                        // this row, and the failure message, or null on success,
                                        // becomes run's error text.
                                        container.account.createInvite()
                                            .onSuccess { invite = it }
                                            .exceptionOrNull()?.message
                                    }
                                },
                            )
                        }
                        // الانضمام بكود متاح فقط ما دام الحساب لا يضم أكثر من هاتف واحد.
                        if (phones.size <= 1) {
                            // The divider is drawn only when the add-family row above it is also
                            // present, so a lone join row gets no divider above it.
                            if (invite == null) {
                                HorizontalDivider(
                                    modifier = Modifier.padding(start = 66.dp),
                                    color = MaterialTheme.colorScheme.outlineVariant,
                                )
                            }
                            // Opening the Join dialog is the only thing this row does; the join
                            // request itself is made in the dialog's confirm handler.
                            ActionRow(
                                icon = Icons.Rounded.Key,
                                title = stringResource(R.string.acct_have_code),
                                body = stringResource(R.string.acct_have_code_body),
                                onClick = { dialog = Dialog.Join },
                            )
                        }
                    }

                    // ======== ربط الويب — مسح QR ========
                    SectionLabel(stringResource(R.string.acct_web), Modifier.padding(top = 8.dp))
                    AppCard(Modifier.fillMaxWidth()) {
                        Column(
                            Modifier.padding(16.dp),
                            verticalArrangement = Arrangement.spacedBy(10.dp),
                        ) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                IconBox(icon = Icons.Rounded.Language)
                                Spacer(Modifier.width(14.dp))
                                // WEB_HOST is formatted into the body text so the user knows which
                                // site to open for the QR code.
                                Text(
                                    stringResource(R.string.acct_web_body, WEB_HOST),
                                    Modifier.weight(1f),
                                    style = MaterialTheme.typography.bodyMedium,
                                )
                            }
                            Text(
                                stringResource(R.string.acct_web_premium),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall,
                            )
                            // Starts the scanner flow; if scanning fails, that flow falls back to
                            // the same WebCode dialog as the text button below.
                            BrandButton(
                                stringResource(R.string.acct_scan),
                                { scanWebCode() },
                                Modifier.fillMaxWidth(),
                                Icons.Rounded.QrCodeScanner,
                            )
                            // Opens the manual-entry dialog directly for users who type the code
                            // instead of scanning it.
                            TextButton(
                                onClick = { dialog = Dialog.WebCode },
                                modifier = Modifier.align(Alignment.CenterHorizontally),
                            ) { Text(stringResource(R.string.acct_web_code)) }
                        }
                    }

                    // ======== ربط Google ========
                    SectionLabel(stringResource(R.string.acct_google), Modifier.padding(top = 8.dp))
                    AppCard(Modifier.fillMaxWidth()) {
                        // account is a delegated state property, so copying it to a local val is
                        // what allows the smart cast to non-null below.
                        val current = account
                        if (current != null && current.google) {
                            Row(
                                Modifier.padding(16.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                IconBox(icon = Icons.Rounded.AccountCircle)
                                Spacer(Modifier.width(14.dp))
                                // Shows the email first, then the name, and finally the literal
                                // "Google"; ltr keeps an address in the right order inside
                                // right-to-left text.
                                Text(
                                    stringResource(
                                        R.string.acct_google_linked,
                                        ltr(current.email ?: current.name ?: "Google"),
                                    ),
                                    Modifier.weight(1f),
                                    style = MaterialTheme.typography.titleSmall,
                                )
                                // Goes through run, so a second tap while busy is ignored and any
                                // error text returned is shown in the snackbar.
                                TextButton(
                                    onClick = { run { container.account.unlinkGoogle() } },
                                ) { Text(stringResource(R.string.acct_google_unlink)) }
                            }
                        } else {
                            // The click needs an Activity to start linking; if the context chain
                            // holds none, the click returns without doing anything or showing a
                            // message.
                            ActionRow(
                                icon = Icons.AutoMirrored.Rounded.Login,
                                title = stringResource(R.string.acct_google_link),
                                body = stringResource(R.string.acct_google_link_body),
                                onClick = {
                                    val activity = context.findActivity()
                                        ?: return@ActionRow
                                    run { container.account.linkGoogle(activity) }
                                },
                            )
                        }
                    }
                } else {
                    // Family phones get only this leave action; it opens a confirmation before
                    // anything is sent.
                    GhostButton(
                        stringResource(R.string.acct_leave),
                        { dialog = Dialog.Leave },
                        Modifier
                            .fillMaxWidth()
                            .padding(top = 8.dp),
                    )
                }

                // The trailing 24dp spacer keeps the last card clear of the bottom edge when the
                // column is scrolled to the end.
                Spacer(Modifier.height(24.dp))
            }
        }

        // Placed inside the Box, not the scrolling Column, so snackbars float over the bottom of
        // the content above the navigation bar.
        SnackbarHost(
            snackbar,
            Modifier
                .align(Alignment.BottomCenter)
                .navigationBarsPadding(),
        )
    }

    // ======== حوارات ========
    when (val current = dialog) {
        // Each confirm handler clears the dialog first, so the dialog closes even if run then
        // drops the call because another action is busy.
        Dialog.Join -> CodeDialog(
            title = stringResource(R.string.acct_enter_code),
            placeholder = "TX-XXXX-XXXX",
            confirm = stringResource(R.string.acct_join),
            onDismiss = { dialog = null },
            onConfirm = { code ->
                dialog = null
                run(context.getString(R.string.acct_joined)) { container.account.joinFamily(code) }
            },
        )
        // Uses the same success message as a scanned code, so typed and scanned web codes end in
        // the same way.
        Dialog.WebCode -> CodeDialog(
            title = stringResource(R.string.acct_web_code),
            placeholder = "WEB-XXXX-XXXX",
            confirm = stringResource(R.string.acct_join),
            onDismiss = { dialog = null },
            onConfirm = { code ->
                dialog = null
                run(context.getString(R.string.acct_web_done)) { container.account.claimWebCode(code) }
            },
        )
        is Dialog.Rename -> CodeDialog(
            title = stringResource(R.string.acct_rename_title),
            placeholder = current.phone.model.orEmpty(),
            initial = current.phone.label.orEmpty(),
            code = false,
            confirm = stringResource(R.string.acct_save),
            onDismiss = { dialog = null },
            onConfirm = { name ->
                dialog = null
                run { container.account.renamePhone(current.phone, name) }
            },
        )
        is Dialog.Remove -> Confirm(
            title = stringResource(R.string.acct_remove_title),
            body = stringResource(R.string.acct_remove_body),
            confirm = stringResource(R.string.acct_remove),
            onDismiss = { dialog = null },
            onConfirm = {
                dialog = null
                run { container.account.removePhone(current.phone) }
            },
        )
        // Confirmed leave goes through run with no success text, so only a returned error produces
        // a snackbar.
        Dialog.Leave -> Confirm(
            title = stringResource(R.string.acct_leave_title),
            body = stringResource(R.string.acct_leave_body),
            confirm = stringResource(R.string.acct_leave),
            onDismiss = { dialog = null },
            onConfirm = {
                dialog = null
                run { container.account.leaveFamily() }
            },
        )
        // No dialog is open, so nothing is composed here.
        null -> Unit
    }
}

/** الحوار المفتوح على هذه الشاشة. */
sealed interface Dialog {
    data object Join : Dialog
    data object WebCode : Dialog
    /**
     * Rename and Remove carry the phone chosen when the dialog opened; being data classes, two of
     * them with equal phones compare equal.
     */
    data class Rename(val phone: AccountPhone) : Dialog
    data class Remove(val phone: AccountPhone) : Dialog
    data object Leave : Dialog
}

/** صف هاتف مرتبط؛ الهاتف الحالي يمكن إعادة تسميته لكن لا يُزال. */
@Composable
private fun PhoneRow(
    phone: AccountPhone,
    canManage: Boolean,
    onRename: () -> Unit,
    onRemove: () -> Unit,
) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 12.dp, end = 8.dp, bottom = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only the current phone's icon is highlighted in the brand color.
        IconBox(icon = Icons.Rounded.Smartphone, highlight = phone.isThisPhone)
        Spacer(Modifier.width(14.dp))
        Column(Modifier.weight(1f)) {
            // The title falls back from the user label to the model name to the literal "Android".
            Text(phone.label ?: phone.model ?: "Android", style = MaterialTheme.typography.titleSmall)

            // السطر الثانوي: شارات الحالة + آخر ظهور (يُحذف ما لا يمكن قراءته).
            val tags = buildList {
                // stringResource can be called in this buildList lambda because buildList is
                // inline, so the lambda runs inside this composable.
                if (phone.isThisPhone) add(stringResource(R.string.acct_this_phone))
                if (phone.role == "family") add(stringResource(R.string.acct_family_tag))
                if (!phone.isThisPhone) {
                    // Last-seen time is skipped for the current phone; for other phones a
                    // lastSeenAt value that is not ISO-8601 fails in runCatching and its tag is
                    // dropped.
                    phone.lastSeenAt?.let { lastSeen ->
                        runCatching { Instant.parse(lastSeen).toEpochMilli() }.onSuccess {
                            // getRelativeTimeSpanString turns the epoch milliseconds into a phrase
                            // measured from the current time.
                            add(stringResource(R.string.acct_last_seen, DateUtils.getRelativeTimeSpanString(it).toString()))
                        }
                    }
                }
            }
            // With no tags, for example another owner phone with no parsable last-seen value, the
            // secondary line is left out.
            if (tags.isNotEmpty()) {
                Text(
                    tags.joinToString(" · "),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            // هاتف لا يشارك الاشتراك المدفوع.
            if (!phone.sharesPremium) {
                // Shown for any phone whose sharesPremium is false, whatever its role.
                Text(
                    stringResource(R.string.acct_no_seat),
                    color = danger,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        // Owners can rename every row; a family phone can rename only its own row.
        if (canManage || phone.isThisPhone) {
            TextButton(onRename) { Text(stringResource(R.string.acct_rename)) }
        }
        // Remove never appears on the current phone, and it appears only for owners, so a family
        // phone sees no remove buttons.
        if (canManage && !phone.isThisPhone) {
            TextButton(onRemove) { Text(stringResource(R.string.acct_remove), color = danger) }
        }
    }
}

/** بطاقة دعوة الأسرة: الكود بخط كبير باتجاه LTR + زر مشاركة. */
@Composable
private fun InviteCard(invite: Invite, onShare: () -> Unit) {
    // The dark rounded card stands apart from the AppCard rows and appears only after an invite
    // has been created in this session of the screen.
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(24.dp))
            .background(brandBlack)
            .padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            stringResource(R.string.acct_code_title),
            color = brandOrange,
            style = MaterialTheme.typography.labelLarge,
        )
        // Monospace type with wider letter spacing keeps the characters of the code apart, and ltr
        // keeps the code's order under a right-to-left layout.
        Text(
            ltr(invite.code),
            color = Color.White,
            fontSize = 30.sp,
            fontFamily = FontFamily.Monospace,
            letterSpacing = 2.sp,
        )
        Text(
            stringResource(R.string.acct_code_body),
            color = Color(0xFFBDBDBD),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodySmall,
        )
        // onShare comes from PhonesScreen, which builds the share text from PLAY_LINK and the code
        // and opens the system chooser.
        BrandButton(
            stringResource(R.string.acct_share),
            onShare,
            Modifier.fillMaxWidth(),
            Icons.Rounded.Share,
        )
    }
}

/** صف فعل قابل للنقر مع سهم في نهاية السطر. */
@Composable
private fun ActionRow(
    icon: ImageVector,
    title: String,
    body: String,
    onClick: () -> Unit,
) {
    // clickable comes before padding, so the tap target covers the whole padded row, not just its
    // contents.
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconBox(icon = icon)
        Spacer(Modifier.width(14.dp))
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.titleSmall)
            Text(
                body,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // سهم تنقّل ينعكس تلقائياً مع اتجاه الكتابة.
        Icon(
            Icons.AutoMirrored.Rounded.KeyboardArrowRight,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/** مربع أيقونة موحّد (الهواتف/الأفعال) — بلون العلامة عند الإبراز. */
@Composable
private fun IconBox(icon: ImageVector, highlight: Boolean = false) {
    // The fixed 36dp size is part of the 66dp divider inset used in the lists.
    Box(
        Modifier
            .size(36.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(
                if (highlight) brandOrange else MaterialTheme.colorScheme.primaryContainer,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // The icon tint switches with the background so the icon stays readable on the brand
        // color.
        Icon(
            icon,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = if (highlight) brandBlack else MaterialTheme.colorScheme.onSurface,
        )
    }
}

/** ملاحظة إرشادية بخلفية برتقالية فاتحة. */
@Composable
internal fun Note(text: String) {
    // Used for the family-phone notice; the rounded clip comes before the background so the fill
    // takes the rounded shape.
    Text(
        text,
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(brandOrangeSoft)
            .padding(12.dp),
        color = brandBlack,
        style = MaterialTheme.typography.bodySmall,
    )
}

/**
 * حوار إدخال عام: كود بأحرف كبيرة أو اسم حر. زر التأكيد للكود معطّل حتى يحوي
 * ثمانية أحرف/أرقام على الأقل.
 */
@Composable
private fun CodeDialog(
    title: String,
    placeholder: String,
    confirm: String,
    initial: String = "",
    /** الكود يُحوَّل للأحرف الكبيرة ويُختصر؛ الاسم الحر يُترك كما يكتبه. */
    code: Boolean = true,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit,
) {
    // remember has no key, so initial is read only when the dialog first enters composition; later
    // changes to initial are ignored while it stays open.
    var value by remember { mutableStateOf(initial) }
    // Codes are upper-cased with Locale.ROOT and cut to 20 characters, while names are cut to 40
    // characters. For codes, confirm stays disabled until at least 8 letters or digits are
    // present: a code like TX-AB12-CD34 has 10, since the hyphens do not count. Names can always
    // be confirmed, even when empty, and both are trimmed before onConfirm.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            AppTextField(
                title,
                value,
                { v ->
                    value = if (code) v.uppercase(Locale.ROOT).take(20) else v.take(40)
                },
                placeholder = placeholder,
            )
        },
        confirmButton = {
            TextButton(
                onClick = { onConfirm(value.trim()) },
                enabled = if (code) value.count { it.isLetterOrDigit() } >= 8 else true,
            ) { Text(confirm) }
        },
        dismissButton = {
            TextButton(onDismiss) { Text(stringResource(R.string.acct_cancel)) }
        },
    )
}

/** حوار تأكيد لإجراء هدّام (إزالة هاتف أو مغادرة الأسرة). */
@Composable
private fun Confirm(
    title: String,
    body: String,
    confirm: String,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    // A plain two-button dialog; it calls nothing itself, and the caller's onConfirm decides what
    // runs.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Text(body) },
        confirmButton = {
            TextButton(onConfirm) {
                // Only the confirm text is colored danger; the cancel button keeps its default
                // color.
                Text(confirm, color = danger)
            }
        },
        dismissButton = {
            TextButton(onDismiss) { Text(stringResource(R.string.acct_cancel)) }
        },
    )
}

/** سلسلة السياق → الـ Activity (لبدء ربط Google). */
private fun Context.findActivity(): Activity? {
    // Starts at the receiver itself, so a context that is already an Activity is returned on the
    // first pass.
    var inner: Context? = this
    // Activity is itself a ContextWrapper, so the Activity check has to sit inside this loop
    // before the step down to baseContext.
    while (inner is ContextWrapper) {
        if (inner is Activity) return inner
        inner = inner.baseContext
    }
    // Reached when the chain ends at a context that is not a ContextWrapper without meeting an
    // Activity.
    return null
}

/** رابط التطبيق في متجر Play، يُرسل مع كود الدعوة. */
private const val PLAY_LINK = "https://play.google.com/store/apps/details?id=com.britedex.forwarder"

/** نطاق ربط الويب المعروض للمستخدم. */
private const val WEB_HOST = "my.sms-relay.example"
