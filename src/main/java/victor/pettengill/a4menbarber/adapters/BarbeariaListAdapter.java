/*
 * Lists barbershops in a RecyclerView where each row layout holds three alternative sections, and
 * the shop's tipo decides which one is shown. The holder finds the three sections once, along with
 * the text and image views inside them. onBindViewHolder hides two sections and fills the third.
 * It then sets a row click listener that hands the selected Barbearia to the OnClick callback
 * registered through setClickListener.
 */
package victor.pettengill.a4menbarber.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import victor.pettengill.a4menbarber.R;
import victor.pettengill.a4menbarber.beans.Barbearia;

public class BarbeariaListAdapter extends RecyclerView.Adapter<BarbeariaListAdapter.BarbeariaHolder> {

    private static final String TAG = "BarbeariaListAdapter";
    private List<Barbearia> barbeariaList;
    private Context mContext;
    private OnClick onClick;

    public BarbeariaListAdapter(Context context, List<Barbearia> barbeariaList) {
        mContext = context;
        this.barbeariaList = barbeariaList;
    }

    @Override
    public BarbeariaHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.barbearia_list_item, parent, false);
        return new BarbeariaHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull BarbeariaHolder holder, int position) {

        // The item is read at the holder's adapter position, the same index the click listener
        // below uses.
        Barbearia barbearia = barbeariaList.get(holder.getAdapterPosition());

        // The constant comes first, so a null tipo takes the else branch instead of throwing. For
        // example, tipo "MHM" shows the banner section, "PAGA" the name-and-address section, and
        // null or any other value only the name section.
        if ("MHM".equals(barbearia.getTipo())) {
            // Every branch sets all three visibilities, because a recycled holder may still show
            // the section from the shop it held before.
            holder.barbeariaPaga.setVisibility(View.GONE);
            holder.barbeariaFree.setVisibility(View.GONE);
            holder.barbeariaMHM.setVisibility(View.VISIBLE);

            Picasso.with(mContext)
                    .load(barbearia.getBanner())
                    .placeholder(R.drawable.placeholder)
                    .centerCrop()
                    .fit()
                    .into(holder.bannerMHM);
            holder.nomeMHM.setText(barbearia.getNome());
            holder.enderecoMHM.setText(barbearia.getEndereco());
            // The phone text is cleared when there is none, so a recycled row does not keep
            // another shop's number.
            if(barbearia.getTelefone() != null) {
                holder.telefoneMHM.setText(PhoneNumberUtils.formatNumber(barbearia.getTelefone()));
            } else {
                holder.telefoneMHM.setText("");
            }
        } else if ("PAGA".equals(barbearia.getTipo())) {
            holder.barbeariaPaga.setVisibility(View.VISIBLE);
            holder.barbeariaFree.setVisibility(View.GONE);
            holder.barbeariaMHM.setVisibility(View.GONE);
            holder.nomePaga.setText(barbearia.getNome());
            holder.enderecoPaga.setText(barbearia.getEndereco());
        } else {
            holder.barbeariaPaga.setVisibility(View.GONE);
            holder.barbeariaFree.setVisibility(View.VISIBLE);
            holder.barbeariaMHM.setVisibility(View.GONE);
            holder.nomeFree.setText(barbearia.getNome());
        }

        // The listener is replaced on each bind. onClick is read only at tap time, so a callback
        // registered with setClickListener after binding is still used.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row being removed or not yet laid out after a change has no position.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                onClick.onSelectBarbearia(barbeariaList.get(holder.getAdapterPosition()));
            }
        });

    }

    @Override
    public int getItemCount() {
        return barbeariaList.size();
    }

    @Override
    public long getItemId(int position) {
        // Defers to RecyclerView's default, which gives every item no stable id.
        return super.getItemId(position);
    }

    public void setClickListener(OnClick listener) {
        onClick = listener;
    }

    public class BarbeariaHolder extends RecyclerView.ViewHolder {

        protected View container;
        private LinearLayout mhmBadge;
        private ImageView bannerMHM;
        private RelativeLayout barbeariaMHM;
        private LinearLayout barbeariaPaga;
        private LinearLayout barbeariaFree;
        private TextView nomeMHM;
        private TextView enderecoMHM;
        private TextView telefoneMHM;
        private TextView nomePaga;
        private TextView enderecoPaga;
        private TextView nomeFree;

        public BarbeariaHolder(View itemView) {

            super(itemView);

            // The whole row is the click target.
            container = itemView;

            barbeariaMHM = itemView.findViewById(R.id.barbearia_mhm);
            barbeariaPaga = itemView.findViewById(R.id.barbearia_paga);
            barbeariaFree = itemView.findViewById(R.id.barbearia_free);

            // The three sections reuse the same tags, such as "nome" and "endereco". Each lookup
            // therefore searches only inside its own section to get that section's view.
            mhmBadge = barbeariaMHM.findViewWithTag("mhm_badge");
            bannerMHM = barbeariaMHM.findViewById(R.id.banner);
            nomeMHM = barbeariaMHM.findViewWithTag("nome");
            enderecoMHM = barbeariaMHM.findViewWithTag("endereco");
            telefoneMHM = barbeariaMHM.findViewWithTag("telefone");
            nomePaga = barbeariaPaga.findViewWithTag("nome");
            enderecoPaga = barbeariaPaga.findViewWithTag("endereco");
            nomeFree = barbeariaFree.findViewWithTag("nome");
        }

    }

    public interface OnClick {
        void onSelectBarbearia(Barbearia barbearia);
    }
}
