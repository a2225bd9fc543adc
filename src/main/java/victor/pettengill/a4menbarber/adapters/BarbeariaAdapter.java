/*
 * Shows a list of barbershops in a RecyclerView, one inflated barbearia_item row each, and reports
 * taps by position. onCreateViewHolder builds each holder, which binds its views through
 * ButterKnife and wires a click listener once. onBindViewHolder then fills the logo, name and
 * address from the Barbearia at that position. The holder is an inner class, so it reads the
 * adapter's own list when a row is tapped.
 */
package victor.pettengill.a4menbarber.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.util.List;

import victor.pettengill.a4menbarber.R;
import victor.pettengill.a4menbarber.beans.Barbearia;

public class BarbeariaAdapter extends RecyclerView.Adapter<BarbeariaAdapter.BarbeariaViewHolder> {

    private Context context;
    private List<Barbearia> barbearias;
    private OnBarbeariaClicked listener;

    public BarbeariaAdapter(Context context, List<Barbearia> barbearias, OnBarbeariaClicked listener) {
        this.context = context;
        this.barbearias = barbearias;
        this.listener = listener;
    }

    @Override
    public BarbeariaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with no parent, so its root layout parameters from the XML are not
        // applied.
        return new BarbeariaViewHolder(View.inflate(context, R.layout.barbearia_item, null), listener);
    }

    @Override
    public void onBindViewHolder(BarbeariaViewHolder holder, int position) {
        Barbearia barbearia = barbearias.get(position);

        Log.e("onBindViewHolder", barbearia.getId());

        // Picasso is started only when there is a logo. It fits and center-crops the image to the
        // ImageView and shows the chair drawable while loading.
        if (barbearia.getLogo() != null) {
            Picasso.with(context).load(barbearia.getLogo()).fit().centerCrop().placeholder(R.drawable.cadeira).into(holder.logo);
        }

        holder.nome.setText(barbearia.getNome());
        holder.localidade.setText(barbearia.getEndereco());

    }

    @Override
    public int getItemCount() {
        return barbearias.size();
    }

    public class BarbeariaViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.logo)
        ImageView logo;

        @BindView(R.id.nome)
        TextView nome;

        @BindView(R.id.localidade)
        TextView localidade;

        public BarbeariaViewHolder(View itemView, final OnBarbeariaClicked listener) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row being removed or not yet laid out after a change has no position.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    Log.e("BarbeariaAdapter", barbearias.get(getAdapterPosition()).getId());
                    // The listener gets the row's current adapter position, not the Barbearia, so
                    // it must look the item up in the same list.
                    listener.onClicked(getAdapterPosition());
                }
            });
        }
    }

    public interface OnBarbeariaClicked {
        void onClicked(int position);
    }
}
