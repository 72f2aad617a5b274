/*
 * Shows the currently chosen category as a title and icon and opens the linked picker dialog when
 * tapped. setDialogView makes this view the dialog's controller, so a choice in the dialog comes
 * back through categorySelected, which stores the index, passes it on to this view's own
 * controller and then swaps the title and icon. Before any choice it shows the all-categories text
 * and icon and reports category 0.
 */
package hu.drabezo.kreszteszt.views.categoryselect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import hu.drabezo.kreszteszt.R;

public class CategorySelectDisplayView extends LinearLayout implements View.OnClickListener, CategorySelectController {

    private CategorySelectController controller;
    private CategorySelectDialogView dialogView;
    private int selectedCategory;
    private TextView title;
    private ImageView icon;


    public CategorySelectDisplayView(Context context) {
        super(context);
        init(context);
    }

    public CategorySelectDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CategorySelectDisplayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public CategorySelectDisplayView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context){
        View view = inflate(context, R.layout.layout_category_display_view, null);
        // The listener goes on the inflated child, which fills this view, so taps on the child
        // toggle the dialog.
        view.setOnClickListener(this);
        icon = view.findViewById(R.id.icon);
        title = view.findViewById(R.id.title);
        title.setText(R.string.cat_all);
        icon.setBackgroundResource(R.drawable.ic_category_all);
        addView(view, new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT));
    }

    public void setDialogView(CategorySelectDialogView dialogView){
        this.dialogView = dialogView;
        // Replaces any controller already set on the dialog, since the dialog holds only one.
        this.dialogView.setController(this);
    }

    @Override
    public void onClick(View view) {
        // Taps are ignored until setDialogView has been called.
        if(dialogView != null){
            dialogView.click();
        }
    }

    public void setController(CategorySelectController controller){
        this.controller = controller;
    }

    @Override
    public void categorySelected(int category) {
        // Stored before the switch, so an index outside 0 to 9 is still kept and forwarded while
        // the title and icon stay as they were.
        selectedCategory = category;
        if(controller!= null){
            // The outer controller is notified before the display is updated.
            controller.categorySelected(category);
        }
        switch (category){
            // Index 0 means all categories; 1 to 9 each pick the matching title string.
            case 0:{
                title.setText(R.string.cat_all);
                icon.setBackgroundResource(R.drawable.ic_category_all);
                break;
            }
            case 1:{
                title.setText(R.string.cat_1);
                icon.setBackgroundResource(R.drawable.cat_1_orange);
                break;
            }
            case 2:{
                title.setText(R.string.cat_2);
                icon.setBackgroundResource(R.drawable.cat_2_orange);
                break;
            }
            case 3:{
                title.setText(R.string.cat_3);
                icon.setBackgroundResource(R.drawable.cat_3_orange);
                break;
            }
            case 4:{
                title.setText(R.string.cat_4);
                icon.setBackgroundResource(R.drawable.cat_4_orange);
                break;
            }
            case 5:{
                title.setText(R.string.cat_5);
                icon.setBackgroundResource(R.drawable.cat_5_orange);
                break;
            }
            case 6:{
                title.setText(R.string.cat_6);
                icon.setBackgroundResource(R.drawable.cat_2_orange);
                break;
            }
            case 7:{
                title.setText(R.string.cat_7);
                icon.setBackgroundResource(R.drawable.cat_7_orange);
                break;
            }
            case 8:{
                title.setText(R.string.cat_8);
                icon.setBackgroundResource(R.drawable.cat_8_orange);
                break;
            }
            case 9:{
                title.setText(R.string.cat_9);
                icon.setBackgroundResource(R.drawable.cat_9_orange);
                break;
            }
        }
    }

    public int getSelectedCategory(){
        // Returns 0 before any selection; the dialog's clear() does not change it, as it notifies
        // no one.
        return selectedCategory;
    }
}
