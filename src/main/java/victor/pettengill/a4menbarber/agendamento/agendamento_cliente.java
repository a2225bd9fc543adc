/*
 * Shows the signed-in user's bookings, read live from their node under "cliente-agendamentos", and
 * lets them cancel one from a dialog. onCreate builds the per-user query and a vertical list.
 * onStart makes a fresh adapter whose constructor attaches a child listener to that query, and
 * onStop removes it, so the listener only runs while the screen is visible. The adapter keeps each
 * booking key and its data at the same index as children are added, changed or removed. Tapping a
 * card deletes that booking's node, and the deletion comes back to the adapter as a removal.
 */
package victor.pettengill.a4menbarber.agendamento;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import java.util.ArrayList;
import java.util.List;

import victor.pettengill.a4menbarber.R;
import victor.pettengill.a4menbarber.agendamento.models.Horario;

public class agendamento_cliente extends AppCompatActivity {

    /**
     * Tag for the log lines written by the adapter's listener callbacks.
     */
    private static final String TAG = "agendamento_cliente";

    private HorariosAdapter adapter;

    private RecyclerView HorariosRecycler;

    /**
     * Built once in onCreate and handed to every adapter created in onStart, so all of them listen
     * to the same user node.
     */
    private Query HorariosReference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agendamento_cliente);

        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Dereferences getCurrentUser() directly, so a signed-in user is expected before this
        // screen opens.
        HorariosReference = FirebaseDatabase.getInstance().getReference()
                .child("cliente-agendamentos")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid());

        // Setup recycler view
        HorariosRecycler = findViewById(R.id.recycler);
        HorariosRecycler.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void onStart() {
        super.onStart();
        // The adapter registers its database listener in its constructor, so each onStart attaches
        // a listener here, and onStop detaches it.
        adapter = new HorariosAdapter(this, HorariosReference);
        HorariosRecycler.setAdapter(adapter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // adapter is always assigned in onStart, which runs before onStop, so it is not null here.
        adapter.cleanupListener();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the Up arrow included, closes this screen and returns to whatever lies
        // beneath it.
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds the three text views of one card_agenda row so binding does not search the view tree
     * again.
     */
    private static class HorariosViewHolder extends RecyclerView.ViewHolder {

        private TextView txtServico;
        private TextView txtProfissional;
        private TextView txtData;

        public HorariosViewHolder(View itemView) {
            super(itemView);

            txtData = itemView.findViewById(R.id.txt_data);
            txtProfissional = itemView.findViewById(R.id.txt_profissional);
            txtServico = itemView.findViewById(R.id.txt_servico);

        }

        public void servico(String servico) {
            txtServico.setText(servico);
        }

        public void profissional(String profissional) {
            // Prefixes the professional's name, so "X" is shown as "barbeiro X".
            txtProfissional.setText("barbeiro " + profissional);

        }

        public void data(String dia, String hora) {
            // Puts the time before the day, separated by a single space.
            txtData.setText(hora + " " + dia);
        }

    }

    /**
     * Mirrors the child nodes of the query into two parallel lists. mHorarioIds and mHorarios
     * always share an index for the same entry, and every add, set and remove touches both.
     */
    private class HorariosAdapter extends RecyclerView.Adapter<HorariosViewHolder> {

        private Context mContext;
        private Query mDatabaseReference;
        /**
         * Kept so cleanupListener removes exactly the listener this adapter attached.
         */
        private ChildEventListener mChildEventListener;

        private List<String> mHorarioIds = new ArrayList<>();
        private List<Horario> mHorarios = new ArrayList<>();

        public HorariosAdapter(final Context context, Query ref) {

            mContext = context;
            mDatabaseReference = ref;

            // Create child event listener
            ChildEventListener childEventListener = new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String previousChildKey) {
                    Log.d(TAG, "onChildAdded:" + dataSnapshot.getKey());

                    // A new booking has been added, add it to the displayed list
                    Horario horario = dataSnapshot.getValue(Horario.class);

                    // Update RecyclerView
                    mHorarioIds.add(dataSnapshot.getKey());
                    mHorarios.add(horario);
                    // New entries are appended, so the inserted position is the last index; with 3
                    // bookings shown, the fourth is announced at index 3.
                    notifyItemInserted(mHorarios.size() - 1);
                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String previousChildKey) {
                    Log.d(TAG, "onChildChanged:" + dataSnapshot.getKey());

                    // A booking has changed, use the key to determine if we are displaying this
                    // booking and if so display the changed booking.
                    Horario horario = dataSnapshot.getValue(Horario.class);
                    String horarioKey = dataSnapshot.getKey();

                    // indexOf searches the keys linearly and returns -1 when this key is not
                    // displayed, which selects the logging branch.
                    int horarioIndex = mHorarioIds.indexOf(horarioKey);
                    if (horarioIndex > -1) {
                        // Replace with the new data
                        mHorarios.set(horarioIndex, horario);

                        // Update the RecyclerView
                        notifyItemChanged(horarioIndex);
                    } else {
                        Log.w(TAG, "onChildChanged:unknown_child:" + horarioKey);
                    }
                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {
                    Log.d(TAG, "onChildRemoved:" + dataSnapshot.getKey());

                    // A booking has been removed, use the key to determine if we are displaying this
                    // booking and if so remove it.
                    String horarioKey = dataSnapshot.getKey();

                    int horarioIndex = mHorarioIds.indexOf(horarioKey);
                    if (horarioIndex > -1) {
                        // Remove data from the list
                        mHorarioIds.remove(horarioIndex);
                        // Removing the same index from both lists keeps them paired; removing
                        // index 1 of 3 moves the old index 2 to index 1 in both.
                        mHorarios.remove(horarioIndex);

                        // Update the RecyclerView
                        notifyItemRemoved(horarioIndex);
                    } else {
                        Log.w(TAG, "onChildRemoved:unknown_child:" + horarioKey);
                    }
                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String previousChildKey) {
                    Log.d(TAG, "onChildMoved:" + dataSnapshot.getKey());

                    // Moves are only logged; the list is not reordered
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // Errors are only logged, and the list keeps whatever it already held.
                    Log.w(TAG, "onCancelled", databaseError.toException());
                }
            };
            ref.addChildEventListener(childEventListener);

            // Store reference to listener so it can be removed
            mChildEventListener = childEventListener;
        }

        @Override
        public HorariosViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(mContext);

            // attachToRoot is false because the RecyclerView adds the row to the parent itself.
            View view = inflater.inflate(R.layout.card_agenda, parent, false);
            return new HorariosViewHolder(view);
        }

        @Override
        public void onBindViewHolder(HorariosViewHolder holder, int position) {
            final Horario horario = mHorarios.get(position);
            // Captured as final so the click handler deletes the node of the booking bound at this
            // moment.
            final String id = mHorarioIds.get(position);

            holder.servico(horario.servico);

            holder.data(horario.dia, horario.hora);

            holder.profissional(horario.profissional);

            // The listener is replaced on every bind, so a recycled row always acts on the booking
            // it currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    AlertDialog.Builder builder;
                    // On Lollipop and later the dialog uses the platform Material alert theme;
                    // older versions use the default builder theme.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(view.getContext(), android.R.style.Theme_Material_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(view.getContext());
                    }
                    builder.setTitle(horario.servico)
                            .setMessage("Agendamento de " + horario.servico + " com " + horario.profissional + " na "
                                    + horario.barbearia + "?")
                            .setNegativeButton("Cancelar Agendamento", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only the database node is deleted here; the local lists
                                    // change when the listener's onChildRemoved receives this
                                    // removal.
                                    FirebaseDatabase.getInstance().getReference()
                                            .child("cliente-agendamentos")
                                            .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                            .child(id)
                                            .removeValue();

                                }
                            })
                            .setIcon(R.mipmap.ic_launcher)
                            .show();
                }
            });

        }

        @Override
        public int getItemCount() {
            // mHorarios and mHorarioIds always have the same size, so either could give the count.
            return mHorarios.size();
        }

        public void cleanupListener() {
            // Guards against removing when no listener was stored.
            if (mChildEventListener != null) {
                mDatabaseReference.removeEventListener(mChildEventListener);
            }
        }

    }
}
