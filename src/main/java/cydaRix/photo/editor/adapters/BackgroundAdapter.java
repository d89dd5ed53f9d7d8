/*
 * Binds a list of image urls to RecyclerView cells. Each cell is inflated as a SizeFitImageView of
 * fixed width, filled through load(url), and reports its url to the DataInterface when tapped.
 * Subclasses change widthSize after this constructor runs and override load to read other sources.
 */
package cydaRix.photo.editor.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

import cydaRix.photo.editor.R;
import cydaRix.photo.editor.interfaces.DataInterface;
import cydaRix.photo.editor.utils.DataSingletonUtil;
import cydaRix.photo.editor.views.SizeFitImageView;

/**
 * Image cells, a fifth of the screen wide, each as tall as its image's ratio makes it; a tap hands
 * the cell's url to the DataInterface.
 */
public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.ViewHolder> {
    protected final Context context;
    private final ArrayList<String> data;
    private final DataInterface dataInterface;
    /**
     * Cell width in pixels. It is not final, so ShapeAdapter can replace the default after super()
     * has set it.
     */
    protected float widthSize;

    public BackgroundAdapter(Context context, ArrayList<String> data, DataInterface dataInterface) {
        this.context = context;
        this.data = data;
        this.dataInterface = dataInterface;
        // For example, a 1080-pixel-wide screen gives 216-pixel cells.
        widthSize = DataSingletonUtil.getInstance().getScreenWidth(context) / 5f;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_image, parent, false);
        // The width is set once per inflated view, and the cast truncates: 1000 / 3 = 333.33
        // becomes 333.
        view.getLayoutParams().width = (int) widthSize;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The url is final so the listener can capture it. A new listener is set on every bind, so
        // a recycled cell reports the url of its current position.
        final String url = data.get(position);
        holder.ivItem.widthSize = widthSize;
        holder.ivItem.tagUrl = url;
        load(url).into(holder.ivItem);
        holder.ivItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataInterface.onResult(url);
            }
        });
    }

    /**
     * The base class loads url strings; CroppedAdapter overrides this to load files instead.
     */
    protected RequestCreator load(String url) {
        return Picasso.with(context).load(url);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final SizeFitImageView ivItem;

        ViewHolder(View itemView) {
            super(itemView);
            ivItem = (SizeFitImageView) itemView;
        }
    }
}
