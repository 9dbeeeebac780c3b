/*
 * Brush-size picker that switches between one collapsed image of the current size and an expanded
 * panel listing six sizes. Tapping the collapsed image opens the panel. Tapping a size shows its
 * drawable as the current one, collapses the panel, stores that size's index (0 to 5) in the
 * shared Nails instance and then calls PaintHandler.setBrush().
 */
package com.ralnonix.nailstar.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralnonix.nailstar.R;
import com.ralnonix.nailstar.actionhandlers.PaintHandler;
import com.ralnonix.nailstar.models.Nails;

public class BrushSizeView extends FrameLayout implements View.OnClickListener {

    private ImageView ivCurrent;
    private View rlOpened;

    public BrushSizeView(Context context) {
        super(context);

        // The inflated layout becomes a child of this frame, so the findViewById calls below
        // search inside it.
        addView(LayoutInflater.from(context).inflate(R.layout.brush_tool, null));

        this.ivCurrent = (ImageView) findViewById(R.id.iv_current);
        this.rlOpened = findViewById(R.id.rl_opened);

        this.ivCurrent.setOnClickListener(this);
        findViewById(R.id.iv_size01).setOnClickListener(this);
        findViewById(R.id.iv_size02).setOnClickListener(this);
        findViewById(R.id.iv_size03).setOnClickListener(this);
        findViewById(R.id.iv_size04).setOnClickListener(this);
        findViewById(R.id.iv_size05).setOnClickListener(this);
        findViewById(R.id.iv_size06).setOnClickListener(this);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_current :
                // A negative value means expand the panel without changing the brush.
                showAll(-1);
                return;
            case R.id.iv_size01 :
                ivCurrent.setImageResource(R.drawable.pen_size01);
                showAll(0);
                return;
            case R.id.iv_size02 :
                ivCurrent.setImageResource(R.drawable.pen_size02);
                showAll(1);
                return;
            case R.id.iv_size03 :
                ivCurrent.setImageResource(R.drawable.pen_size03);
                showAll(2);
                return;
            case R.id.iv_size04 :
                ivCurrent.setImageResource(R.drawable.pen_size04);
                showAll(3);
                return;
            case R.id.iv_size05 :
                ivCurrent.setImageResource(R.drawable.pen_size05);
                showAll(4);
                return;
            case R.id.iv_size06 :
                ivCurrent.setImageResource(R.drawable.pen_size06);
                showAll(5);
                return;
            default :
        }
    }

    /**
     * A negative argument shows the panel and hides the current image. A value of 0 or more does
     * the reverse, stores that index as the active size and then calls PaintHandler.setBrush().
     */
    public void showAll(int activeBrushSize) {
        rlOpened.setVisibility(activeBrushSize < 0 ? View.VISIBLE : View.GONE);
        ivCurrent.setVisibility(activeBrushSize < 0 ? View.GONE : View.VISIBLE);
        if (activeBrushSize >= 0) {
            Nails.getInstance().setActiveBrushSize(activeBrushSize);
            PaintHandler.setBrush();
        }
    }

    /**
     * Changes only the displayed image; the stored size and the brush are left as they are.
     */
    public void setCurrentBrush(int id) {
        ivCurrent.setImageResource(id);
    }
}
