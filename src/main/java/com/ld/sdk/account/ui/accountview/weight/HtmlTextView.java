/*
 * TextView whose setHtmlText parses HTML markup with Html.fromHtml and shows the styled text.
 */
package com.ld.sdk.account.ui.accountview.weight;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

public class HtmlTextView extends TextView {
    public HtmlTextView(Context context) {
        super(context);
    }

    public void setHtmlText(String html) {
        setText(Html.fromHtml(html));
    }
}
