/*
 * Adapter for a RecyclerView that shows one item per image in Constants.FRAME_LIST. On a tap it
 * opens EditPhotoActivity with that item's position as the frame index. Because both sides read
 * the same array, position and index always name the same frame.
 */
package jp.selbetec.derushio.run311shot;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class FrameListAdapter extends RecyclerView.Adapter{

    /**
     * Caches the item's image view so binding skips the lookup.
     */
    private static class FrameViewHolder extends RecyclerView.ViewHolder{
        public ImageView frameImageView;
        public FrameViewHolder(View itemView) {
            super(itemView);
            frameImageView = (ImageView)itemView.findViewById(R.id.frame_imageView);
        }
    }

    private LayoutInflater layoutInflater;
    private int[] frameList;

    public FrameListAdapter(Context context) {
        this.layoutInflater = LayoutInflater.from(context);
        this.frameList = Constants.FRAME_LIST;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // Passing false keeps the inflated item detached; RecyclerView attaches it itself.
        return new FrameViewHolder(this.layoutInflater.inflate(R.layout.frame_item,viewGroup,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ImageView frame = ((FrameViewHolder)viewHolder).frameImageView;
        frame.setImageResource(frameList[position]);
        // The position is handed on as the frame index.
        final int frameIndex = position;
        // A new listener is set on each bind, since recycled holders move between positions.
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), EditPhotoActivity.class);
                intent.putExtra(Constants.FRAME_INDEX, frameIndex);
                v.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.frameList.length;
    }
}
