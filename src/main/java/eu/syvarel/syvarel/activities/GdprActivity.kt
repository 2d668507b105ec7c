/*
 * Collects an email on the consent screen and posts a QuotationRequest built from the address and
 * options held by AppController. Accept checks the email, then sends on an IO thread and handles
 * the answer on the main thread. Decline ends the screen at once with RESULT_CANCELED.
 */
package eu.syvarel.syvarel.activities

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import eu.syvarel.syvarel.AppController
import eu.syvarel.syvarel.R
import eu.syvarel.syvarel.api.QuotationService
import eu.syvarel.syvarel.model.QuotationRequest
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Asks consent and an email, then sends the stored options and address as a quotation request.
 * Accept finishes with RESULT_OK once the server has the request; Decline with RESULT_CANCELED.
 */
class GdprActivity : FragmentActivity() {

    /**
     * Holds the pending send so onDestroy can cancel it; otherwise a late answer could toast and
     * finish a screen that is already destroyed.
     */
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gdpr)
        findViewById<View>(R.id.accept)?.setOnClickListener { accept() }
        findViewById<View>(R.id.decline)?.setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }

    private fun accept() {
        val email = findViewById<EditText>(R.id.email)?.text.toString().trim()
        if (email.isEmpty()) {
            Toast.makeText(this, "Please enter your email", Toast.LENGTH_SHORT).show()
            return
        }
        // A null address leaves location, latitude and longitude null in the body; the options go
        // in their getOptionsToSend() form, or null if none were stored.
        val address = AppController.getInstance().address
        val request = QuotationRequest(email, address?.getCountryAndCityText(), address?.latitude, address?.longitude,
            AppController.getInstance().optionsToSend?.getOptionsToSend())
        // The request is built before the send, so an address or options changed afterwards do not
        // reach this request.
        disposable = QuotationService.create().sendQuotation(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Toast.makeText(this, "Your quotation request was sent", Toast.LENGTH_LONG).show()
                setResult(Activity.RESULT_OK)
                finish()
            }, {
                // On failure no result is set and the screen stays open, so the user can retry
                // with Accept or leave with Decline.
                Toast.makeText(this, "The request failed: ${it.message}", Toast.LENGTH_LONG).show()
            })
    }
}
