/*
 * Shows the professionals who offer one service at one barbershop, and on a tap passes the whole
 * selection on to the time-slot screen. onCreate reads the shop and service ids, their names and
 * the duration from intent extras, sets the toolbar title from the database, and builds the query
 * for barbearia-servico-profissionais/<shop>/<service>. Each onStart builds a ProfissionaisAdapter
 * whose child listener keeps a list of professional keys in step with that node, and onStop
 * detaches it. Each row fills its name and duration with its own one-time reads. A tap re-reads
 * the professional and opens agendamento_horario with every extra plus the professional's id and
 * name.
 */
package victor.pettengill.a4menbarber.agendamento;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

import victor.pettengill.a4menbarber.R;

public class agendamento_profissionais extends AppCompatActivity {

  private static final String TAG = "profissionais";
  /**
   * Selection from the previous screen, set from intent extras in onCreate and read again by the
   * row click handler when it builds the next intent.
   */
  public String idBarbearia;
  public String Barbearia;
  public String idServico;
  public String Servico;
  public Long duracao;
  /**
   * Extra keys; agendamento_servicos sends its own constants with the same strings for the shop,
   * so the values on both sides must stay equal.
   */
  public static final String IDBARBEARIA = "IDBARBEARIA";
  public static final String BARBEARIA = "BARBEARIA";
  public static final String IDSERVICO = "IDSERVICO";
  public static final String SERVICO = "SERVICO";
  public static final String DURACAO = "DURACAO";

  private Query profissionaisReference;
  private ProfissionaisAdapter profissionaisAdapter;
  private RecyclerView profissionaisRecycler;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_agendamento_profissionais);
    ButterKnife.bind(this);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    idBarbearia = getIntent().getStringExtra(IDBARBEARIA);
    Barbearia = getIntent().getStringExtra(BARBEARIA);
    idServico = getIntent().getStringExtra(IDSERVICO);
    Servico = getIntent().getStringExtra(SERVICO);
    // Falls back to 0 when the intent has no long extra under DURACAO.
    duracao = getIntent().getLongExtra(DURACAO, 0);

    Log.e(TAG, idBarbearia);
    Log.e(TAG, Barbearia);
    Log.e(TAG, idServico);
    Log.e(TAG, Servico);

    // The title comes from the shop's nome node, not from the BARBEARIA extra; if that node is
    // absent, the toolbar keeps the title it already had.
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

    // Only the keys of this node's children are used; each key is a professional id that is looked
    // up later under barbearia-profissionais.
    profissionaisReference =
        FirebaseDatabase.getInstance()
            .getReference()
            .child("barbearia-servico-profissionais")
            .child(idBarbearia)
            .child(idServico);
    profissionaisRecycler = findViewById(R.id.recycler);
    profissionaisRecycler.setLayoutManager(new LinearLayoutManager(this));
  }

  @Override
  public void onStart() {
    super.onStart();
    // The adapter, and with it a new child listener, is created on every start, not once in
    // onCreate; onStop removes that listener.
    profissionaisAdapter = new ProfissionaisAdapter(this, profissionaisReference);
    profissionaisRecycler.setAdapter(profissionaisAdapter);
  }

  @Override
  public void onStop() {
    super.onStop();
    // Pairs with onStart: each start adds a listener through a new adapter, so without this every
    // restart would leave one more listener on the query.
    profissionaisAdapter.cleanupListener();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Any selected item, not only up, goes back to the service list, which reads only the shop id
    // and name; finish() takes this screen off the back stack.
    Intent intent = new Intent(getApplication(), agendamento_servicos.class);
    intent.putExtra(IDBARBEARIA, idBarbearia);
    intent.putExtra(BARBEARIA, Barbearia);
    startActivity(intent);
    finish();
    return super.onOptionsItemSelected(item);
  }

  /**
   * Stores only professional keys, in the order the listener delivers them; the view holder
   * fetches each row's text.
   */
  private class ProfissionaisAdapter extends RecyclerView.Adapter<ProfissionalViewHolder> {

    private Context mContext;
    private Query mDatabaseReference;
    private ChildEventListener mChildEventListener;

    /**
     * Position i in the RecyclerView is mProfissionalIds.get(i); every notify call below takes its
     * index from this list.
     */
    private List<String> mProfissionalIds = new ArrayList<>();

    public ProfissionaisAdapter(final Context context, Query ref) {
      mContext = context;
      mDatabaseReference = ref;

      // Create child event listener
      ChildEventListener childEventListener =
          new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildKey) {

              Log.d(TAG, "onChildAdded:" + dataSnapshot.getKey());

              // Update RecyclerView
              mProfissionalIds.add(dataSnapshot.getKey());
              // The key is appended, so its position is size-1: when the third child arrives,
              // position 2 is inserted. previousChildKey is ignored, so the rows follow arrival
              // order.
              notifyItemInserted(mProfissionalIds.size() - 1);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildKey) {
              Log.d(TAG, "onChildChanged:" + dataSnapshot.getKey());

              String profissionalKey = dataSnapshot.getKey();

              // Only keys are stored, so a change updates no data here; notifyItemChanged rebinds
              // the row, which runs its database reads again. An index of -1 means the key was
              // never added.
              int profissionalIndex = mProfissionalIds.indexOf(profissionalKey);
              if (profissionalIndex > -1) {
                // Update the RecyclerView
                notifyItemChanged(profissionalIndex);
              } else {
                Log.w(TAG, "onChildChanged:unknown_child:" + profissionalKey);
              }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
              Log.d(TAG, "onChildRemoved:" + dataSnapshot.getKey());

              String profissionalKey = dataSnapshot.getKey();

              // The index is taken before removal so the notify call reports the old position:
              // removing b from [a,b,c] leaves [a,c] and notifies position 1.
              int profissionalIndex = mProfissionalIds.indexOf(profissionalKey);
              if (profissionalIndex > -1) {
                // Remove data from the list
                mProfissionalIds.remove(profissionalIndex);

                // Update the RecyclerView
                notifyItemRemoved(profissionalIndex);
              } else {
                Log.w(TAG, "onChildRemoved:unknown_child:" + profissionalKey);
              }
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildKey) {
              // Moves are only logged, so a child that moves keeps its arrival position.
              Log.d(TAG, "onChildMoved:" + dataSnapshot.getKey());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
              // On cancel the list stays as it is and no more child events arrive.
              Log.w(TAG, "onCancelled", databaseError.toException());
            }
          };
      ref.addChildEventListener(childEventListener);

      // Kept so cleanupListener() can remove it
      mChildEventListener = childEventListener;
    }

    @Override
    public ProfissionalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(mContext).inflate(R.layout.card_profissional, parent, false);
      return new ProfissionalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProfissionalViewHolder holder, int position) {
      // final so the click listener can capture it; the listener is set again on every bind, so a
      // recycled holder opens the professional at its current position.
      final String id = mProfissionalIds.get(position);
      // Both calls start one-time reads that set the row's text only when the database answers.
      holder.profissional(id, idBarbearia);
      holder.duracao(idBarbearia, idServico);

      holder.itemView.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // The professional's record is read again when the row is tapped, so the name passed
              // on is the current database value, not the row's text.
              FirebaseDatabase.getInstance()
                  .getReference()
                  .child("barbearia-profissionais")
                  .child(idBarbearia)
                  .child("ativos")
                  .child(id)
                  .addListenerForSingleValueEvent(
                      new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                          // As the row's own read, an absent professional opens nothing.
                          if (!dataSnapshot.exists()) {
                            return;
                          }
                          Intent intent =
                              new Intent(getApplication(), agendamento_horario.class);

                          intent.putExtra(IDBARBEARIA, idBarbearia);
                          intent.putExtra(BARBEARIA, Barbearia);
                          intent.putExtra(IDSERVICO, idServico);
                          intent.putExtra(SERVICO, Servico);
                          intent.putExtra(agendamento_horario.IDPROFISSIONAL, id);
                          intent.putExtra(
                              agendamento_horario.PROFISSIONAL,
                              dataSnapshot
                                  .child("nome")
                                  .getValue()
                                  .toString());
                          // Forwards the duration that came in through the intent; the duration
                          // shown in the row comes from a separate read.
                          intent.putExtra(DURACAO, duracao);

                          startActivity(intent);
                          // finish() means going back from the time-slot screen does not return to
                          // this list.
                          finish();
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {}
                      });
            }
          });
    }

    @Override
    public int getItemCount() {
      // The count is the number of keys, so rows appear before their text reads finish.
      return mProfissionalIds.size();
    }

    /**
     * Removes the listener added in the constructor; until this runs at onStop, the listener stays
     * attached to the query.
     */
    public void cleanupListener() {
      if (mChildEventListener != null) {
        mDatabaseReference.removeEventListener(mChildEventListener);
      }
    }
  }

  /**
   * static, so it holds no reference to the activity; each read it starts receives its ids as
   * arguments.
   */
  private static class ProfissionalViewHolder extends RecyclerView.ViewHolder {

    public ImageView logo;
    public TextView txtNome;
    public TextView txtTempo;

    public ProfissionalViewHolder(View itemView) {
      super(itemView);
      txtNome = itemView.findViewById(R.id.txt_profissional);
      txtTempo = itemView.findViewById(R.id.txt_tempo);
    }

    /**
     * Shows the professional's nome, or "Não Disponível" when there is no record under ativos.
     */
    public void profissional(String id, String idBarbearia) {
      FirebaseDatabase.getInstance()
          .getReference()
          .child("barbearia-profissionais")
          .child(idBarbearia)
          .child("ativos")
          .child(id)
          .addListenerForSingleValueEvent(
              new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                  if (dataSnapshot.exists()) {
                    txtNome.setText(
                        dataSnapshot.child("nome").getValue().toString());
                  } else {
                    txtNome.setText("Não Disponível");
                  }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {}
              });
    }

    /**
     * Shows the service's raw duration value when the node exists, and the "Disponível" label
     * otherwise.
     */
    public void duracao(String idBarbearia, String idServico) {
      // Reads the duration from the service's own node, not from the DURACAO extra, once for each
      // row bound.
      FirebaseDatabase.getInstance()
          .getReference()
          .child("barbearia-servicos")
          .child(idBarbearia)
          .child("ativos")
          .child(idServico)
          .child("duracao")
          .addListenerForSingleValueEvent(
              new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                  if (dataSnapshot.exists()) {
                    txtTempo.setText(dataSnapshot.getValue().toString());
                  } else {
                    txtTempo.setText("Disponível");
                  }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {}
              });
    }
  }
}
