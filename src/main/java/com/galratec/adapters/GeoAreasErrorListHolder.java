/*
 * Fills an informationviewrow row from a MobileGeoArea. The name becomes an HTML title, the
 * subtitle is cleared to one empty line, the error status goes into a two-line text, the icon is
 * hidden and the border is coloured. Each view's visibility and content is set on every call, so a
 * recycled row shows nothing from its previous area.
 */
package com.galratec.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galratec.R;
import com.galratec.dal.MobileGeoArea;

public class GeoAreasErrorListHolder {
    private TextView title = null;
    private TextView subtitle = null;
    private TextView text = null;
    private ImageView icon = null;
    private Button border = null;

    public GeoAreasErrorListHolder(View row) {
        title = (TextView) row.findViewById(R.id.title);
        subtitle = (TextView) row.findViewById(R.id.subtitle);
        text = (TextView) row.findViewById(R.id.text);
        icon = (ImageView) row.findViewById(R.id.carinfo_icon);
        border = (Button) row.findViewById(R.id.carinfo_border);
    }

    public void populateFrom(MobileGeoArea i, Drawable type, Context context, Location currentLocation) {

        if(i.getName() == null) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
            // The name is parsed as HTML, so tags and entities in it are rendered, not shown as
            // raw text.
            title.setText(Html.fromHtml(i.getName()));
        }

        subtitle.setVisibility(View.VISIBLE);
        subtitle.setText("");
        subtitle.setLines(1);
        subtitle.setSingleLine(true);

        if(i.getErrorStatus() == null){
            text.setVisibility(View.GONE);
        } else {
            text.setVisibility(View.VISIBLE);
            text.setText(i.getErrorStatus());
            text.setLines(2);
            text.setSingleLine(false);
        }
        
        // INVISIBLE, not GONE, so the icon's space stays and rows keep the same layout.
        icon.setVisibility(View.INVISIBLE);

        border.setVisibility(View.VISIBLE);
        // A null colour uses the black colour resource. Eight characters are used as ARGB, so
        // "80FF0000" becomes "#80FF0000". Six characters get full alpha added, so "00FF00" becomes
        // "#FF00FF00". Any other length gives opaque black. Color.parseColor throws
        // IllegalArgumentException if the string is not valid hex.
        if(i.getColor() == null){
            border.setBackgroundResource(R.color.black);
        } else if(i.getColor().length() == 8) {
            border.setBackgroundColor(Color.parseColor("#" + i.getColor()));
        } else if (i.getColor().length() == 6){
            border.setBackgroundColor(Color.parseColor("#FF" + i.getColor()));
        } else {
            border.setBackgroundColor(Color.parseColor("#FF000000"));
        }
    }
}
