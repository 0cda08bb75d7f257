/*
 * Adapts the item list of an EffectsContainer to rows of R.layout.row_effect, showing each item's
 * title in capitals. The row whose position equals the container's current index is marked as
 * selected. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.miterix.macro.whiteballance;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miterix.macro.R;
import com.miterix.macro.widgets.Typefaces;

class EffectsAdapter extends ArrayAdapter<EffectItem> {

    private final EffectsContainer effectsContainer;
    private final LayoutInflater inflater;

    EffectsAdapter(Context context, EffectsContainer effectsContainer) {
        super(context, R.layout.row_effect, effectsContainer.getEffectItems());
        this.effectsContainer = effectsContainer;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view;
        ViewHolder viewHolder;
        // A new row is inflated only when no recycled view is offered; its child views are looked
        // up once and cached in the tag.
        if (convertView == null) {
            view = inflater.inflate(R.layout.row_effect, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.titleTextView = view.findViewById(R.id.titleTextView);
            viewHolder.selectorImg = view.findViewById(R.id.selectorImg);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        EffectItem item = getItem(position);
        viewHolder.titleTextView.setText(item.getTitle().toUpperCase());
        // The highlight is recomputed from the container on every bind, so after setCurrentIndex
        // the rows repaint only once notifyDataSetChanged is called. The current row gets white
        // bold text and a selected indicator; the others get light grey regular text.
        viewHolder.titleTextView.setTextColor(position == effectsContainer.getCurrentIndex() ? Color.WHITE : 0xffC9C9C9);
        viewHolder.titleTextView.setTypeface(position == effectsContainer.getCurrentIndex() ? Typefaces.get(view.getContext(), view.getContext().getString(R.string.font_arial_bold)) : Typefaces.get(view.getContext(), view.getContext().getString(R.string.font_arial_reg)));
        viewHolder.selectorImg.setSelected(position == effectsContainer.getCurrentIndex());
        return view;
    }

    private static class ViewHolder {
        TextView titleTextView;
        ImageView selectorImg;
    }
}
