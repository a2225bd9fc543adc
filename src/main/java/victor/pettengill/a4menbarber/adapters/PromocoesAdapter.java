/*
 * Lists promotions, each row loading its banner through Picasso at high priority and showing the
 * title and description. A promotion with a non-null action gets a visible button labelled with
 * its content, and tapping it passes the promotion at the row's current position to the OnClick
 * listener set through setClickListener. Rows without an action hide the button entirely.
 */
package victor.pettengill.a4menbarber.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import victor.pettengill.a4menbarber.R;
import victor.pettengill.a4menbarber.beans.Promocao;

public class PromocoesAdapter extends RecyclerView.Adapter<PromocoesAdapter.PromocaoHolder> {
    private static final String TAG = "PromocoesAdapter";
    private List<Promocao> promocoesList;
    private Context mContext;
    /**
     * Set by setClickListener; a single listener serves every row.
     */
    private OnClick onClick;

    public PromocoesAdapter(Context context, List<Promocao> promocoesList) {
        this.mContext = context;
        this.promocoesList = promocoesList;
    }

    @Override
    public PromocaoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.promocao_list_item, parent, false);
        return new PromocaoHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final PromocaoHolder holder, int position) {
        final Promocao promocao = this.promocoesList.get(holder.getAdapterPosition());
        Picasso.with(mContext)
                .load(promocao.getImage())
                .priority(Picasso.Priority.HIGH)
                .into(holder.banner);
        holder.title.setText(promocao.getTitle());
        holder.description.setText(promocao.getDescription());
        // Visibility is set in both branches so a recycled row never keeps a button from an
        // earlier promotion; the label comes from getContent, not from the action itself.
        if ((promocao.getAction() != null)) {
            holder.action.setVisibility(View.VISIBLE);
            holder.action.setText(promocao.getContent());
            holder.action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so the promotion passed matches the row
                    // even after items have moved. setClickListener must have been called before
                    // any tap. A row being removed or not yet laid out after a change has no
                    // position.
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    PromocoesAdapter.this.onClick.onSelectPromocao(PromocoesAdapter.this.promocoesList.get(holder.getAdapterPosition()));
                }
            });
        } else {
            // GONE also removes the button's space from the row layout, unlike INVISIBLE.
            holder.action.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return promocoesList.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Replaces any earlier listener; rows bound before the call use the new one too, since the
     * field is read at tap time.
     */
    public void setClickListener(OnClick onClick) {
        this.onClick = onClick;
    }

    /**
     * Receives the promotion whose action button was tapped.
     */
    public interface OnClick {
        void onSelectPromocao(Promocao promocao);
    }

    /**
     * Row views looked up once when the holder is created; container is the whole row view.
     */
    public class PromocaoHolder extends RecyclerView.ViewHolder {
        protected View container;
        private ImageView banner;
        private TextView title;
        private TextView description;
        private Button action;

        public PromocaoHolder(View view) {
            super(view);
            this.container = view;
            banner = view.findViewById(R.id.banner);
            title = view.findViewById(R.id.title);
            description = view.findViewById(R.id.description);
            action = view.findViewById(R.id.action);
        }
    }
}
