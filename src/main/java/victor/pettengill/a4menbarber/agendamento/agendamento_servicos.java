/*
 * Lists the services of one barbershop that may be booked online and opens the professionals
 * screen for the one tapped. onCreate reads the shop id and name from intent extras, titles the
 * toolbar from the database, and builds a query on barbearia-servicos/<shop>/ativos that keeps
 * only children whose permite_agendar_online equals true. Each onStart creates a ServicosAdapter,
 * which reads that query once, maps each child to a Servico and keeps its key; an empty result
 * shows the no_services panel. A tap sends the shop id and name plus the service's key, nome and
 * duracao_s to agendamento_profissionais and finishes.
 */
package victor.pettengill.a4menbarber.agendamento;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import victor.pettengill.a4menbarber.R;
import victor.pettengill.a4menbarber.agendamento.models.Servico;

public class agendamento_servicos extends AppCompatActivity {
  private static final String TAG = "agendamento_servicos";
  private String idBarbearia;
  private String Barbearia;
  public static final String IDBARBEARIA = "IDBARBEARIA";
  public static final String BARBEARIA = "BARBEARIA";

  private RecyclerView ServicosRecycler;
  private ServicosAdapter servicosAdapter;
  private Query ServicosReference;
  /**
   * Set by ButterKnife.bind in onCreate, which runs before the panel is hidden.
   */
  @BindView(R.id.no_services)
  LinearLayout noServices;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_agendamento_servicos);
    ButterKnife.bind(this);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    idBarbearia = getIntent().getStringExtra(IDBARBEARIA);
    Barbearia = getIntent().getStringExtra(BARBEARIA);

    Log.e(TAG, idBarbearia);

    // Hidden first, so it appears only if the adapter's read returns no services.
    noServices.setVisibility(View.GONE);

    FirebaseDatabase.getInstance()
        .getReference()
        .child("barbearias")
        .child("ativas")
        .child(idBarbearia)
        .child("nome")
        .addListenerForSingleValueEvent(
            new ValueEventListener() {
              @Override
              public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                  toolbar.setTitle(dataSnapshot.getValue().toString());
                }
              }

              @Override
              public void onCancelled(DatabaseError databaseError) {}
            });

    // equalTo(true) matches only a boolean true; a child with the field missing or set to the
    // string "true" is left out.
    ServicosReference =
        FirebaseDatabase.getInstance()
            .getReference()
            .child("barbearia-servicos")
            .child(idBarbearia)
            .child("ativos")
            .orderByChild("permite_agendar_online")
            .equalTo(true);
    ServicosRecycler = findViewById(R.id.recycler);
    ServicosRecycler.setLayoutManager(new LinearLayoutManager(this));
    ServicosRecycler.setNestedScrollingEnabled(false);

  }

  @Override
  public void onStart() {
    super.onStart();
    // Each start builds a new adapter that issues a new single read; no listener stays attached,
    // so there is no onStop counterpart.
    servicosAdapter = new ServicosAdapter(this, ServicosReference);
    ServicosRecycler.setAdapter(servicosAdapter);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Any menu item just closes this screen; unlike the professionals screen, no intent is
    // started.
    finish();
    return super.onOptionsItemSelected(item);
  }


  /**
   * Each adapter loads once with a single-value read, so later database changes appear only when
   * the activity starts again. mServicoIds and mServicos are filled in the same loop and stay
   * index-aligned.
   */
  private class ServicosAdapter extends RecyclerView.Adapter<ServicosViewHolder> {
    private Context mContext;
    private Query mDatabaseReference;
    private List<String> mServicoIds = new ArrayList<>();
    private List<Servico> mServicos = new ArrayList<>();

    public ServicosAdapter(final Context context, Query ref) {
      mContext = context;
      mDatabaseReference = ref;

      ref.addListenerForSingleValueEvent(new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
          // Children come in query order; all of them share the value true, so they sort by key.
          for (DataSnapshot data : dataSnapshot.getChildren()) {
            Servico servico = data.getValue(Servico.class);
            mServicoIds.add(data.getKey());

            mServicos.add(servico);
          }

          // Checked after the loop, so the panel appears only for zero matches; this adapter never
          // hides it again.
          if (mServicos.isEmpty()) {
            noServices.setVisibility(View.VISIBLE);
          }
          // The whole list is filled at once; until then getItemCount is 0.
          notifyDataSetChanged();
        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {
          Log.e(TAG, "onCancelled: ", databaseError.toException() );
        }
      });
    }

    @Override
    public ServicosViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(mContext).inflate(R.layout.card_servico, parent, false);
      return new ServicosViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ServicosViewHolder holder, int position) {
      final Servico servico = mServicos.get(position);
      final String id = mServicoIds.get(position);
      holder.servico(servico.nome);
      // Shows the text field duracao, while the click handler sends duracao_s.
      holder.tempo(servico.duracao);
      // preco_c is in hundredths of the currency unit.
      holder.preco(servico.preco_c);
      holder.itemView.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              Intent intent =
                  new Intent(getApplication(), agendamento_profissionais.class);

              intent.putExtra(IDBARBEARIA, idBarbearia);
              intent.putExtra(BARBEARIA, Barbearia);
              intent.putExtra(agendamento_profissionais.IDSERVICO, id);
              intent.putExtra(agendamento_profissionais.SERVICO, servico.nome);
              // This becomes the long DURACAO extra that the professionals screen reads with
              // getLongExtra.
              intent.putExtra(agendamento_profissionais.DURACAO, servico.duracao_s);

              startActivity(intent);
              finish();
            }
          });
    }

    @Override
    public int getItemCount() {
      return mServicos.size();
    }


  }

  private static class ServicosViewHolder extends RecyclerView.ViewHolder {

    private TextView txtPreco;
    private TextView txtTempo;
    private TextView txtServico;

    public ServicosViewHolder(View itemView) {
      super(itemView);
      txtPreco = itemView.findViewById(R.id.txt_preco);
      txtTempo = itemView.findViewById(R.id.txt_tempo);
      txtServico = itemView.findViewById(R.id.txt_servico);
    }

    /**
     * Uses the device locale's currency: 2550 becomes 25.5, which prints as R$ 25,50 under pt-BR.
     * Division by 100 always ends, so the divide without a scale cannot throw.
     */
    public void preco(long preco) {
      NumberFormat n = NumberFormat.getCurrencyInstance();

      BigDecimal bd = new BigDecimal(preco); // Valor a ser transformado.
      bd = bd.divide(new BigDecimal(100)); // Realiza a divisão para 2 casas decimais.
      System.out.println(
          "Valor em Real = " + n.format(bd)); // Realiza a formatação monetária.

      txtPreco.setText(n.format(bd));
    }

    public void tempo(String tempo) {
      txtTempo.setText(tempo);
    }

    public void servico(String servico) {
      txtServico.setText(servico);
    }
  }
}
