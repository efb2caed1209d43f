/*
 * Builds grid cells from item_grid for a dynamic grid and binds each BaseElement's text and
 * correct/wrong status icon to them. Each cell's title is sized to a third of the screen width, or
 * a half when setHalfWidth was called. Title presses are reported to an ItemTouchListener with the
 * cell's position, read back from the title's tag. Sizing and alignment are applied only when a
 * cell is first inflated, so setHalfWidth, setEndAligned and setRowHeight affect only cells
 * created after they are called.
 */
package app.quiz.fragment.grid;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bc.leg.us.R;

import java.util.List;

import leg.bc.models.BaseElement;

public class DynamicAdapter extends org.askerov.dynamicgrid.BaseDynamicGridAdapter {

    public Context context;
    /**
     * rowHeight uses RelativeLayout.LayoutParams.MATCH_PARENT to mean "fill the row". The
     * constructor sets that value, and setRowHeight replaces it with a fixed height.
     */
    public int screenWidth, rowHeight;
    public boolean showStatus;
    public boolean halfWidth;
    public boolean endAligned;
    public ItemTouchListener listener;

    /**
     * columnCount goes to the base grid adapter. The display height is read into rowHeight and
     * then replaced by MATCH_PARENT, so rows fill by default.
     */
    public DynamicAdapter(Context context, List<?> list, int columnCount, boolean reordering) {
        super(context, list, columnCount);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        rowHeight = dm.heightPixels;
        rowHeight = RelativeLayout.LayoutParams.MATCH_PARENT;
    }



    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder = null;
        // Layout params are built only for a new view; a recycled view keeps the size and
        // alignment it was given when it was created.
        if (v == null) {

            context = parent.getContext();
            RelativeLayout rl = new RelativeLayout(context);
            LayoutInflater inflater = LayoutInflater.from(getContext());
            v = inflater.inflate(R.layout.item_grid, rl, true);

            holder = new ViewHolder(v);
            RelativeLayout.LayoutParams params = null;


            // For example, 1080 px wide gives 360 px per title, or 540 px in half-width mode.
            int itemWidth = screenWidth / 3;
            if (halfWidth) {
                itemWidth = screenWidth / 2;
            }
            if (rowHeight != RelativeLayout.LayoutParams.MATCH_PARENT) {
                Log.d("DynamicAdapter", "getView # mRowHeight: "+rowHeight);
                params = new RelativeLayout.LayoutParams(
                        itemWidth,
                        rowHeight);
            } else {
                params = new RelativeLayout.LayoutParams(
                        itemWidth,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
            }

            // Either flag centres the title horizontally; otherwise it sits against the right
            // edge.
            if (endAligned == true || halfWidth == true) {
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            // The margins are in dp; at density 2 they become -20, 10, 40 and 10 px.
            params.setMargins(-toPx(10, context), toPx(5, context), toPx(20, context), toPx(5, context));
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            TextView tv = v.findViewById(R.id.item_tv);
            tv.setLayoutParams(params);
            if (position%2 == 0) {
                tv.setBackgroundColor(Color.RED);
            }

            tv.measure(0, 0);
            int itemW = tv.getMeasuredWidth();
            Log.d("DynamicAdapter", "getView # itemW: "+itemW);


            v.setTag(holder);
        } else {
            holder = (ViewHolder)v.getTag();
        }

        // Binding, the touch listener and the position tag are redone on every call, so a recycled
        // view always reports the position it is now showing.
        holder.bind((BaseElement) getItem(position));

        holder.getTitleView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The listener is looked up on each event, so setListener still takes effect for
                // cells that already exist. Returning false lets the grid keep handling the same
                // touch.
                if (getListener(DynamicAdapter.this) != null) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        String s = (String) view.getTag();
                        getListener(DynamicAdapter.this).onItemPress(Integer.parseInt(s));
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        getListener(DynamicAdapter.this).onItemRelease();
                    }
                }
                return false;
            }
        });

        holder.getTitleView().setTag(""+position);
        holder.getTitleView().setTextColor(Color.BLACK);
        if (showStatus) {
            holder.getStatusView().setVisibility(View.VISIBLE);
        } else {
            holder.getStatusView().setVisibility(View.INVISIBLE);
        }

        return v;
    }

    /**
     * Rounds to the nearest pixel; for example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
     */
    public final int toPx(int dp, Context context) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // convert the DP into pixel
        return (int)(dp * scale + 0.5);
    }

    public static ItemTouchListener getListener(DynamicAdapter dynamicAdapter) {
        return dynamicAdapter.listener;
    }

    public void setEndAligned() {
        this.endAligned = true;
    }

    public void setListener(ItemTouchListener touchListener) {
        this.listener = touchListener;
    }

    public void setHalfWidth() {
        this.halfWidth = true;
    }

    public void setRowHeight(int height) {
        rowHeight = height;
    }

    public void setShowStatus(boolean status) {
        this.showStatus = status;
    }

    public class ViewHolder {
        public TextView titleView;
        public ImageView imageView, statusView;

        public void bind(BaseElement obj) {
            titleView.setText(obj.getData());
            titleView.setBackgroundResource(R.drawable.bg_shape_gap);
            // Type "0" shows the wrong icon and "1" the correct icon, compared case-insensitively.
            // Any other type clears the status image.
            if (obj.getType().equalsIgnoreCase("0") || obj.getType().equalsIgnoreCase("1")) {
                if (obj.getType().equalsIgnoreCase("0")) {
                    statusView.setImageResource(R.drawable.wrong);
                } else {
                    statusView.setImageResource(R.drawable.correct);
                }
            } else {
                statusView.setImageBitmap(null);
            }

        }

        public ViewHolder(View view) {
            titleView = view.findViewById(R.id.item_tv);
            imageView = view.findViewById(R.id.item_img);
            statusView = view.findViewById(R.id.item_status);
        }

        public TextView getTitleView() {
            return titleView;
        }
        public ImageView getStatusView() {
            return statusView;
        }

    }

    /**
     * onItemPress gets the position parsed from the title's tag on ACTION_DOWN; onItemRelease
     * fires on ACTION_UP.
     */
    public interface ItemTouchListener {
        void onItemPress(int position);
        void onItemRelease();
    }

}
