/*
 * Lists purchasable album packs as grid tiles. Each pack is a MusicItem whose track list HTML
 * comes from LicenseManager by pack number. The caller passes the owned licenses through
 * setPurchased. getView matches each item's musicId against a license productId, then reads a
 * boolean preference keyed by that same id to choose one of three price displays. It also tags the
 * tile view "true" or "false". Tile image size depends on AppGlobals.isPlaying and screenWidth.
 */
package com.fentalor.activity1100j330.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.inapp.LicenseManager;
import com.fentalor.inapp.purchase.LicenseInfo;
import com.fentalor.layout.LayoutScaler;
import com.fentalor.layout.ViewGroupScaler;
import com.fentalor.lib.AppGlobals;
import com.fentalor.lib.PrefsHelper;
import com.fentalor.model.MusicItem;
import com.fentalor.seniormusic1100j330.R;

import java.util.ArrayList;

public class InAppAdapter extends BaseAdapter {
    private Context context = null;
    private Activity activity = null;
    /**
     * Rebuilt by loadItems. A list index is the grid position.
     */
    private ArrayList<MusicItem> items = new ArrayList();
    /**
     * Stays null until setPurchased is called. While it is null, every tile shows its listed
     * price.
     */
    private ArrayList<LicenseInfo> purchased = null;

    public InAppAdapter(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        loadItems();
    }

    /**
     * packNumber selects which track list LicenseManager returns for the item.
     */
    private void addItem(String musicId, String title, String price, int imageId, int packNumber) {
        this.items.add(new MusicItem(musicId, title, price, imageId, LicenseManager.getTrackListHtml(packNumber)));
    }

    private void loadItems() {
        // Clearing first keeps refresh from appending a second copy of the same packs.
        this.items.clear();
        addItem("inapp1_sinbaram_lee_cd1", "신바람 이박사 앗싸!! 대박났다 CD 1", "33,000원", R.drawable.inapp1_jacket, 1);
        addItem("inapp2_sinbaram_lee_cd2", "신바람 이박사 앗싸!! 대박났다 CD 2", "33,000원", R.drawable.inapp2_jacket, 2);
    }

    public MusicItem getProduct(int position) {
        // ArrayList.get throws IndexOutOfBoundsException for a position outside the loaded items.
        return (MusicItem) this.items.get(position);
    }

    public void refresh() {
        // setPurchased does not notify the grid, so refresh (or notifyDataSetChanged) is what
        // makes new purchase data show.
        loadItems();
        notifyDataSetChanged();
    }

    public void setPurchased(ArrayList<LicenseInfo> purchased) {
        this.purchased = purchased;
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int i) {
        return Integer.valueOf(i);
    }

    public long getItemId(int i) {
        return (long) i;
    }

    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_grid_inapp, viewGroup, false);
            new ViewGroupScaler((LinearLayout) convertView.findViewById(R.id.item_inapp_group), this.context, this.activity);
        }
        MusicItem item = (MusicItem) this.items.get(i);
        ImageView iv = (ImageView) convertView.findViewById(R.id.album_img);
        iv.setImageResource(item.getImageId());
        iv.setBackground((GradientDrawable) this.context.getDrawable(R.drawable.background_round_ex));
        iv.setClipToOutline(true);
        LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) iv.getLayoutParams();
        // The image takes a quarter of the screen width while playing and half otherwise. Then 15
        // scaled units come off each side. Example: screenWidth 1080 and not playing gives 540. If
        // scale(15) returns 20, the image is 500 by 500 with 20 margins, filling the 540.
        if (AppGlobals.isPlaying) {
            lparams.width = AppGlobals.screenWidth / 4;
        } else {
            lparams.width = AppGlobals.screenWidth / 2;
        }
        int px1 = (int) LayoutScaler.scale(15.0f);
        int px2 = lparams.width - (px1 * 2);
        lparams.width = px2;
        lparams.height = px2;
        lparams.leftMargin = px1;
        lparams.topMargin = px1;
        lparams.rightMargin = px1;
        lparams.bottomMargin = px1;
        iv.setLayoutParams(lparams);
        TextView name = (TextView) convertView.findViewById(R.id.inapp_title);
        name.setText(item.getTitle());
        TextView price = (TextView) convertView.findViewById(R.id.inapp_price);
        boolean isPurchased = false;
        boolean istracksPurchased = false;
        // The first license with a matching productId decides. The loop stops there.
        if (this.purchased != null) {
            for (int j = 0; j < this.purchased.size(); j++) {
                if (((LicenseInfo) this.purchased.get(j)).getProductId().equals(item.getMusicId())) {
                    isPurchased = true;
                    // The stored flag is keyed by the product id and defaults to false when
                    // absent.
                    istracksPurchased = PrefsHelper.getBoolean(this.context, item.getMusicId(), Boolean.valueOf(false));
                    break;
                }
            }
        }
        // Alpha and colours are reset on every call because a recycled tile may still be dimmed
        // from a completed purchase.
        iv.setAlpha(1.0f);
        name.setTextColor(Color.parseColor("#ffffff"));
        price.setTextColor(Color.parseColor("#fff608"));
        // There are three outcomes. No matching license shows the price and tags "false". A
        // license with the flag unset shows the free label and tags "false". A license with the
        // flag set shows the completed label, dims the tile and tags "true".
        if (isPurchased) {
            if (istracksPurchased) {
                price.setText("구매 완료");
                convertView.setTag("true");
                iv.setAlpha(0.3f);
                name.setTextColor(Color.parseColor("#888888"));
                price.setTextColor(Color.parseColor("#f6981f"));
            } else {
                price.setText("무료");
                convertView.setTag("false");
            }
        } else {
            price.setText(item.getPrice());
            convertView.setTag("false");
        }
        return convertView;
    }
}
