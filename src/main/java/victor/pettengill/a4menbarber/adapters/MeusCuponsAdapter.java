/*
 * Shows the user's coupons as rows with the barbershop's logo and name, the coupon's name, its
 * count against the total and a progress bar. A coupon or barbershop whose name is still null is
 * fetched through getObjectData, and the DataHelper reply fills the row. The coupon is loaded
 * before its barbershop, since the barbershop is reached through the coupon. Each holder remembers
 * the coupon it was last bound to, and every reply checks that first, so a recycled row is not
 * filled with an older coupon's data.
 */
package victor.pettengill.a4menbarber.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.util.List;

import victor.pettengill.a4menbarber.R;
import victor.pettengill.a4menbarber.beans.Barbearia;
import victor.pettengill.a4menbarber.beans.MeuCupom;
import victor.pettengill.a4menbarber.interfaces.DataHelper;

public class MeusCuponsAdapter extends RecyclerView.Adapter<MeusCuponsAdapter.MeuCupomViewHolder> {

    /**
     * Kept as given, so getItemCount and the bound rows follow changes the owner makes to this
     * list.
     */
    private List<MeuCupom> cupons;
    /**
     * Used for Picasso's loads and cancellations of logo images.
     */
    private Context context;

    public class MeuCupomViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.logo)
        ImageView logo;
        @BindView(R.id.nome)
        TextView nome;
        @BindView(R.id.barbearia)
        TextView barbearia;
        @BindView(R.id.progress)
        ProgressBar progress;
        @BindView(R.id.quantidade)
        TextView quantidade;
        @BindView(R.id.completado)
        ImageView completado;
        /** The coupon last bound here; a reply for any other coupon leaves this row alone. */
        MeuCupom meuCupom;

        public MeuCupomViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public MeusCuponsAdapter(Context context, List<MeuCupom> cupons) {
        this.context = context;
        this.cupons = cupons;
    }

    @Override
    public MeuCupomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = View.inflate(parent.getContext(), R.layout.cupom_item, null);

        return new MeuCupomViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MeuCupomViewHolder holder, int position) {
        final MeuCupom meuCupom = cupons.get(position);
        // Set before any fetch starts, so every reply below can tell whether this holder has since
        // been rebound to another coupon.
        holder.meuCupom = meuCupom;
        // A null name is taken to mean the coupon's data has not been loaded yet.
        if (meuCupom.getCupom().getNome() == null) {
            meuCupom.getCupom().getObjectData(new DataHelper() {
                @Override
                public void dataReceived(Object data) {
                    super.dataReceived(data);
                    if (holder.meuCupom != meuCupom) {
                        return;
                    }
                    // Coupon fields first, then the barbershop, loaded only if its name is also
                    // still null.
                    preencheCupom(meuCupom, holder);

                    if (meuCupom.getCupom().getBarbearia().getNome() == null) {
                        //----------------------------------- Barbearia ------------------------------------------------------------
                        meuCupom.getCupom().getBarbearia().getObjectData(new DataHelper() {
                            @Override
                            public void dataReceived(Object data) {
                                super.dataReceived(data);
                                if (holder.meuCupom != meuCupom) {
                                    return;
                                }
                                preencheBarbearia(meuCupom.getCupom().getBarbearia(), holder);
                            }

                            @Override
                            public void dataError(String message) {
                                super.dataError(message);
                            }
                        });
                        //----------------------------------- Barbearia ------------------------------------------------------------
                    } else {
                        preencheBarbearia(meuCupom.getCupom().getBarbearia(), holder);
                    }
                }

                @Override
                public void dataError(String message) {
                    super.dataError(message);
                }
            });
        } else {
            // Coupon already loaded: its fields are filled at once and only the barbershop may
            // still need a fetch.
            preencheCupom(meuCupom, holder);
            //----------------------------------- Barbearia ------------------------------------------------------------
            if (meuCupom.getCupom().getBarbearia().getNome() == null) {
                meuCupom.getCupom().getBarbearia().getObjectData(new DataHelper() {
                    @Override
                    public void dataReceived(Object data) {
                        super.dataReceived(data);
                        if (holder.meuCupom != meuCupom) {
                            return;
                        }
                        preencheBarbearia(meuCupom.getCupom().getBarbearia(), holder);
                    }

                    @Override
                    public void dataError(String message) {
                        super.dataError(message);
                    }
                });
            } else {
                preencheBarbearia(meuCupom.getCupom().getBarbearia(), holder);
            }
            //----------------------------------- Barbearia ------------------------------------------------------------
        }
    }

    private void preencheCupom(MeuCupom meuCupom, MeuCupomViewHolder holder) {
        holder.nome.setText(meuCupom.getCupom().getNome());
        holder.quantidade.setText(Long.toString(meuCupom.getQuantidade()) + "/" + Long.toString(meuCupom.getCupom().getQuantidadeTotal()));
        // Divided as doubles so the ratio is not truncated: 3 of 10 gives 0.3 × 100 = 30. A total
        // of 0 yields NaN for 0 of 0, which casts to 0.
        holder.progress.setProgress((int) ((double) meuCupom.getQuantidade() / meuCupom.getCupom().getQuantidadeTotal() * 100));

        // Both branches set the mark, so a recycled row never keeps the completion mark of a
        // previous coupon.
        if (meuCupom.getQuantidade() == meuCupom.getCupom().getQuantidadeTotal()) {
            holder.completado.setVisibility(View.VISIBLE);
        } else {
            holder.completado.setVisibility(View.INVISIBLE);
        }
    }

    private void preencheBarbearia(Barbearia barbearia, MeuCupomViewHolder holder) {
        // Without a logo, no image request is made and the ImageView shows the placeholder.
        if (barbearia.getLogo() != null) {
            Picasso.with(context)
                    .load(barbearia.getLogo())
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.cadeira)
                    .into(holder.logo);
        } else {
            // Stops any load still pending from an earlier binding of this row, which would
            // otherwise replace the placeholder with another barbershop's logo.
            Picasso.with(context).cancelRequest(holder.logo);
            holder.logo.setImageResource(R.drawable.cadeira);
        }
        holder.barbearia.setText(barbearia.getNome());
    }

    @Override
    public int getItemCount() {
        return cupons.size();
    }
}
