/*
 * Lists a professional's bookable time slots, one row per Horario, and books a slot for the
 * signed-in user when a free row is tapped. Each bind starts a chain of single Firebase reads in
 * the view holder that paints the row as busy or free. The click handler acts on that painted
 * label, asks for confirmation, then runs the same chain again with a callback so the slot is
 * checked again just before the write. A free result pushes the Horario under cliente-agendamentos
 * for the current user, and a successful write opens the booking list. The shared duracao sets
 * each slot's length in the overlap test.
 */
package victor.pettengill.a4menbarber.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.List;

import victor.pettengill.a4menbarber.R;
import victor.pettengill.a4menbarber.agendamento.agendamento_cliente;
import victor.pettengill.a4menbarber.agendamento.models.Horario;
import victor.pettengill.a4menbarber.beans.Usuario;
import victor.pettengill.a4menbarber.utils.Utils;

public class HorariosAdapter extends RecyclerView.Adapter<HorariosAdapter.HorarioViewHolder> {

    private static final String TAG = "HorariosAdapter";
    /**
     * Hosts the progress dialog and is passed to the login call when no user is loaded; the
     * booking navigation below uses the row's own context instead.
     */
    private Activity mActivity;
    private List<Horario> horariosList;
    /**
     * Length of the service being booked, added to a slot's start in the overlap test, so it must
     * use the same units as hora_ts and the bookings' hora_inicio_ts and hora_fim_ts; the
     * constructor's value replaces the 0 here.
     */
    private Long duracao = 0l;

    /**
     * The list is kept as given rather than copied, so the item count and bound rows follow any
     * changes made to it by its owner.
     */
    public HorariosAdapter(List<Horario> horariosList, Activity activity, Long duracao) {
        this.horariosList = horariosList;
        this.mActivity = activity;
        this.duracao = duracao;
    }

    @Override
    public HorarioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the card gets its layout params and
        // RecyclerView attaches the view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_horario, parent, false);

        return new HorarioViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final HorarioViewHolder holder, int position) {
        final Horario horario = horariosList.get(position);

        // Starts the availability reads with no callback; the answer arrives later and only
        // repaints this row's icon and label, which is the text the click handler below inspects.
        holder.disponivel(horario.idbarbearia, horario.idprofissional, horario.idservico, horario.dia_ts, horario.hora_ts);
        // The time label is set at once, unlike the availability label, which waits on the
        // database reads.
        holder.horario(horario.hora);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Acts only when the label reads exactly "Disponível", the text the availability
                // check writes for a free slot; a row painted "Não Disponível" ignores the tap.
                if (holder.disponivel.getText().equals("Disponível")) {
                    // With no loaded user the tap leads to login instead of the booking dialog.
                    Usuario usuario = Usuario.getInstance();

                    if (usuario != null) {
                        // Lollipop and later get the Material alert theme; older systems fall back
                        // to the default dialog theme.
                        AlertDialog.Builder alertDialog = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? new AlertDialog.Builder(v.getContext(), android.R.style.Theme_Material_Dialog_Alert) : new AlertDialog.Builder(v.getContext());
                        // The message names the service, professional and barbershop taken from
                        // this Horario, the same object that is written on confirmation.
                        alertDialog.setTitle("Agendamento de Serviços")
                                .setMessage("Você confirma agendamento de " + horario.servico + " com " + horario.profissional + " na " + horario.barbearia + "?")
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Shown while the second check and the write run; each
                                        // outcome below cancels it before showing anything else.
                                        final ProgressDialog pd = new ProgressDialog(mActivity);
                                        pd.setMessage("Aguarde...");
                                        pd.show();

                                        // Reads availability again right before writing, because
                                        // the painted label may be stale if another client booked
                                        // the slot after this row was bound; this call also
                                        // repaints the row.
                                        holder.disponivel(horario.idbarbearia, horario.idprofissional, horario.idservico, horario.dia_ts, horario.hora_ts, new CallbackDisponivel() {
                                            @Override
                                            public void estaDisponivel(boolean disponivel) {
                                                // True only when the slot's start is outside the
                                                // break and no booking of that day overlaps it.
                                                if (disponivel) {
                                                    // Bookings go under the current user's uid, read at
                                                    // this moment, so a Firebase user must be signed in
                                                    // by the time the user confirms.
                                                    DatabaseReference dbAgendamento = FirebaseDatabase.getInstance().getReference()
                                                            .child("cliente-agendamentos")
                                                            .child(FirebaseAuth.getInstance().getCurrentUser().getUid());
                                                    // push creates a new child with a unique,
                                                    // time-ordered key, so repeated bookings by the same
                                                    // user never overwrite each other.
                                                    DatabaseReference newAgendamento = dbAgendamento.push();
                                                    // The whole Horario is stored as the record, its
                                                    // fields mapped by Firebase's object serialization.
                                                    newAgendamento.setValue(horario).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                        @Override
                                                        public void onComplete(@NonNull Task<Void> task) {
                                                            // This runs on completion whether the write
                                                            // succeeded or failed. In both cases the progress
                                                            // dialog closes; a failure is told and the slot list
                                                            // stays. On success the booking list opens and this
                                                            // activity finishes, so Back does not return to the
                                                            // slot list.
                                                            pd.cancel();
                                                            if (!task.isSuccessful()) {
                                                                Toast.makeText(mActivity, "Não foi possível agendar. Tente novamente.", Toast.LENGTH_LONG).show();
                                                                return;
                                                            }
                                                            // The row's context must be an Activity for the
                                                            // finish cast on the next line to work.
                                                            v.getContext().startActivity(new Intent(v.getContext(), agendamento_cliente.class));
                                                            ((Activity) v.getContext()).finish();
                                                        }
                                                    });
                                                } else {
                                                    // The second check found the slot taken: the
                                                    // progress dialog closes and an alert asks for
                                                    // another slot, whose close button only dismisses
                                                    // it.
                                                    pd.cancel();
                                                    AlertDialog.Builder alertDialogRetry = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? new AlertDialog.Builder(v.getContext(), android.R.style.Theme_Material_Dialog_Alert) : new AlertDialog.Builder(v.getContext());
                                                    alertDialogRetry.setTitle("Agendamento de Serviços")
                                                            .setMessage("Infelizmente esse horário acabou de ser agendado. Escolha outro.")
                                                            .setIcon(R.mipmap.ic_launcher)
                                                            .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                }
                                                            }).show();
                                                }
                                            }
                                        });
                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setIcon(R.mipmap.ic_launcher).show();
                    } else {
                        // No loaded user, so the hosting activity is handed to Utils.callLogin
                        // instead of opening the booking dialog.
                        Utils.callLogin(mActivity);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return horariosList.size();
    }

    /**
     * Receives the verdict of one availability check; only the confirm path supplies an instance,
     * while binding passes null.
     */
    public interface CallbackDisponivel {
        void estaDisponivel(boolean disponivel);
    }

    /**
     * Holds a row's views and the availability check that writes into them; the check's result is
     * kept only as the icon and label text.
     */
    public class HorarioViewHolder extends RecyclerView.ViewHolder {
        public TextView horario, disponivel;
        private ImageView icon;

        public HorarioViewHolder(View view) {
            super(view);
            horario = view.findViewById(R.id.txt_horario);
            disponivel = view.findViewById(R.id.txt_disponibilidade);
            icon = view.findViewById(R.id.icon);
        }

        /**
         * Bind-time form: passes a null callback, so only the icon and label change.
         */
        public void disponivel(String idBarbearia, String idProfissional, String idServico, long diaTs, long horaTs) {
            disponivel(idBarbearia, idProfissional, idServico, diaTs, horaTs, null);
        }

        /**
         * Chained single reads: the professional's expediente_id, then that expediente's break
         * (intervalo), then the day's bookings. A slot is busy if its start falls in the break
         * [hora_inicio_s, hora_fim_s). It is also busy if it starts before a booking's end
         * (hora_fim_ts) and its start plus duracao is at or after the booking's start
         * (hora_inicio_ts), so a booking that lies wholly inside the slot counts too. Bookings are
         * keyed by String.valueOf(Dia), so Dia must match that key exactly. Example: a booking runs
         * 36000–39600 and duracao is 1800. Slot 34200 ends at 36000, which is >= 36000, so it is
         * busy. Slot 33000 ends at 34800, so it is free.
         */
        public void disponivel(final String idBarbearia, final String idProfissional, final String idServico, final long Dia, final long Hora, final HorariosAdapter.CallbackDisponivel callbackDisponivel) {
            //----------------------------------------- pegar expediente ----------------------------------------------------
            FirebaseDatabase.getInstance().getReference().child("barbearia-profissionais")
                    .child(idBarbearia).child("ativos").child(idProfissional)
                    .child("expediente_id").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(final DataSnapshot dataSnapshotExpediente) {
                    //-------------------------------------- pegar intervalo ----------------------------------------------------
                    FirebaseDatabase.getInstance().getReference().child("barbearia-profissional-expediente")
                            .child(idBarbearia).child(idProfissional).child(dataSnapshotExpediente.getValue().toString()).child("intervalo")
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshotIntervalo) {
                                    // When faz is true the break is tested first and a slot inside
                                    // it is busy without reading bookings; when it is false the
                                    // bookings are read directly in the else branch below.
                                    if (dataSnapshotIntervalo.child("faz").getValue(Boolean.class)) {
                                        long FimInter = dataSnapshotIntervalo.child("hora_fim_s").getValue(Long.class);
                                        long InicioInter = dataSnapshotIntervalo.child("hora_inicio_s").getValue(Long.class);
                                        // Example: a break from 43200 to 46800 makes slot 43200
                                        // busy and slot 46800 free, since the end is excluded.
                                        // Only the start is tested, so with duracao 1800 a slot at
                                        // 41400 that ends at 43200 is not caught here.
                                        if (Hora >= InicioInter && Hora < FimInter) {
                                            icon.setImageResource(R.drawable.ic_event_busy_black_24dp);
                                            disponivel.setText("Não Disponível");
                                            disponivel.setTextColor(Color.RED);
                                            if (callbackDisponivel != null) {
                                                callbackDisponivel.estaDisponivel(false);
                                            }
                                        } else {
                                            //---------------------------------------- pegar agenda --------------------------------------------------
                                            FirebaseDatabase.getInstance().getReference()
                                                    .child("barbearia-profissional-agenda").child(idBarbearia).child(idProfissional).child(String.valueOf(Dia))
                                                    .addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(DataSnapshot dataSnapshotAgenda) {
                                                            // No node for that day means no bookings, so the
                                                            // slot is free.
                                                            if (dataSnapshotAgenda.exists()) {
                                                                // Starts true and turns false only on an overlap,
                                                                // which also ends the loop.
                                                                boolean disponibilidade = true;
                                                                // Each booking that does not overlap repaints the
                                                                // row green, so the label ends red only when the
                                                                // loop breaks on an overlap, matching the flag
                                                                // passed to the callback.
                                                                for (DataSnapshot dataSnapshot : dataSnapshotAgenda.getChildren()) {
                                                                    long Fim = dataSnapshot.child("hora_fim_ts").getValue(Long.class);
                                                                    long Inicio = dataSnapshot.child("hora_inicio_ts").getValue(Long.class);
                                                                    // A booking that ends exactly at the slot's start
                                                                    // (Fim equal to Hora) does not overlap, while one
                                                                    // that starts exactly when the slot ends does.
                                                                    if (Hora < Fim && Hora + duracao >= Inicio) {
                                                                        icon.setImageResource(R.drawable.ic_event_busy_black_24dp);
                                                                        disponivel.setText("Não Disponível");
                                                                        disponivel.setTextColor(Color.RED);
                                                                        disponibilidade = false;
                                                                        break;
                                                                    } else {
                                                                        icon.setImageResource(R.drawable.ic_event_available_black_24dp);
                                                                        disponivel.setText("Disponível");
                                                                        disponivel.setTextColor(Color.GREEN);
                                                                    }
                                                                }
                                                                if (callbackDisponivel != null) {
                                                                    callbackDisponivel.estaDisponivel(disponibilidade);
                                                                }
                                                            } else {
                                                                icon.setImageResource(R.drawable.ic_event_available_black_24dp);
                                                                disponivel.setText("Disponível");
                                                                disponivel.setTextColor(Color.GREEN);
                                                                if (callbackDisponivel != null) {
                                                                    callbackDisponivel.estaDisponivel(true);
                                                                }
                                                            }
                                                        }

                                                        @Override
                                                        public void onCancelled(DatabaseError databaseError) {

                                                        }
                                                    });
                                            //---------------------------------------- pegar agenda --------------------------------------------------
                                        }
                                    } else {
                                        //---------------------------------------- pegar agenda --------------------------------------------------
                                        FirebaseDatabase.getInstance().getReference()
                                                .child("barbearia-profissional-agenda").child(idBarbearia).child(idProfissional).child(String.valueOf(Dia))
                                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(DataSnapshot dataSnapshotAgenda) {
                                                        // Same booking check as in the break branch above,
                                                        // reached when the professional takes no break; a
                                                        // change to one copy needs the same change in the
                                                        // other.
                                                        if (dataSnapshotAgenda.exists()) {
                                                            boolean disponibilidade = true;
                                                            for (DataSnapshot dataSnapshot : dataSnapshotAgenda.getChildren()) {
                                                                long Fim = dataSnapshot.child("hora_fim_ts").getValue(Long.class);
                                                                long Inicio = dataSnapshot.child("hora_inicio_ts").getValue(Long.class);
                                                                if (Hora < Fim && Hora + duracao >= Inicio) {
                                                                    icon.setImageResource(R.drawable.ic_event_busy_black_24dp);
                                                                    disponivel.setText("Não Disponível");
                                                                    disponivel.setTextColor(Color.RED);
                                                                    disponibilidade = false;
                                                                    break;
                                                                } else {
                                                                    icon.setImageResource(R.drawable.ic_event_available_black_24dp);
                                                                    disponivel.setText("Disponível");
                                                                    disponivel.setTextColor(Color.GREEN);
                                                                }
                                                            }
                                                            if (callbackDisponivel != null) {
                                                                callbackDisponivel.estaDisponivel(disponibilidade);
                                                            }
                                                        } else {
                                                            icon.setImageResource(R.drawable.ic_event_available_black_24dp);
                                                            disponivel.setText("Disponível");
                                                            disponivel.setTextColor(Color.GREEN);
                                                            if (callbackDisponivel != null) {
                                                                callbackDisponivel.estaDisponivel(true);
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancelled(DatabaseError databaseError) {

                                                    }
                                                });
                                        //---------------------------------------- pegar agenda --------------------------------------------------
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                    //---------------------------------------- pegar intervalo --------------------------------------------------
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
            //---------------------------------------- pegar expediente --------------------------------------------------
        }

        /**
         * Shows the slot's display time; the availability reads use hora_ts, not this text.
         */
        public void horario(String hora) {
            horario.setText(hora);
        }
    }
}
