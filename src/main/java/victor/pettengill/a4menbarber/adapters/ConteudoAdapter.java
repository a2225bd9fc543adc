/*
 * Lists content items in a RecyclerView and passes the tapped Conteudo to an OnClick callback set
 * through setClickListener. Each row shows a banner image, title, description and one of two type
 * flags. The holder looks up its views once. onBindViewHolder fills them from the item at the
 * holder's adapter position and installs the row's click listener.
 */
package victor.pettengill.a4menbarber.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import victor.pettengill.a4menbarber.R;
import victor.pettengill.a4menbarber.beans.Conteudo;

public class ConteudoAdapter extends RecyclerView.Adapter<ConteudoAdapter.ConteudoHolder> {

    private static final String TAG = "ConteudoAdapter";
    private List<Conteudo> conteudoList;
    private Context mContext;
    private ConteudoAdapter.OnClick onClick;

    public ConteudoAdapter(Context context, List<Conteudo> conteudoList) {
        mContext = context;
        this.conteudoList = conteudoList;
    }

    @Override
    public ConteudoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.conteudo_list_item, parent, false);
        return new ConteudoHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ConteudoHolder holder, int position) {

        Conteudo conteudo = conteudoList.get(holder.getAdapterPosition());
        // A null entry leaves the row as it was, with its old content and click listener, since
        // nothing here is reset.
        if (conteudo != null) {
            // The image loads at high priority with the placeholder showing meanwhile. Unlike the
            // barbershop rows, it is not fitted or cropped to the view.
            Picasso.with(mContext)
                    .load(conteudo.getImage())
                    .placeholder(R.drawable.placeholder)
                    .priority(Picasso.Priority.HIGH)
                    .into(holder.banner);

            holder.title.setText(conteudo.getTitle());
            holder.subtitle.setText(conteudo.getDescription());

            // Only HTML content counts as a guide; any other type, including an unknown one, shows
            // the video flag. Both flags are set every time, so a recycled row keeps no stale
            // flag.
            if (conteudo.getType().equals(Conteudo.CONTEUDO_TYPE_HTML)) {
                holder.flagGuia.setVisibility(View.VISIBLE);
                holder.flagVideo.setVisibility(View.GONE);

            } else {
                holder.flagGuia.setVisibility(View.GONE);
                holder.flagVideo.setVisibility(View.VISIBLE);
            }

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row being removed or not yet laid out after a change has no position.
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The item is fetched again at tap time, so the callback gets whatever sits at
                    // the row's current position after list changes.
                    onClick.onSelectConteudo(conteudoList.get(holder.getAdapterPosition()));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return conteudoList.size();
    }

    @Override
    public long getItemId(int position) {
        // Falls back to RecyclerView's default of no stable ids.
        return super.getItemId(position);
    }

    public void setClickListener(ConteudoAdapter.OnClick listener) {
        onClick = listener;
    }

    public class ConteudoHolder extends RecyclerView.ViewHolder {

        protected View container;
        private ImageView banner;
        private TextView subtitle;
        private TextView title;
        private LinearLayout flagVideo, flagGuia;

        public ConteudoHolder(View itemView) {

            super(itemView);

            container = itemView;
            banner = itemView.findViewById(R.id.banner);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
            flagVideo = itemView.findViewById(R.id.flag_video);
            flagGuia = itemView.findViewById(R.id.flag_guia);
        }

    }

    public interface OnClick {
        void onSelectConteudo(Conteudo conteudo);
    }
}
