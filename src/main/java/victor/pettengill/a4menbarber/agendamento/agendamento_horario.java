/*
 * Lets the user pick a day and lists the free 30-minute slots of one professional at one shop.
 * Intent extras from the previous screen supply the ids, names and service duration. onCreate
 * loads the shop name into the toolbar, sets up the horizontal date picker and the list, then
 * selects today so the first lookup runs at once. Each onDateSelected clears the horarios list the
 * adapter shows and, for today or later, makes two chained single reads: the professional's
 * expediente_id, then that shift's entry for the chosen weekday, from which slots at or after the
 * current moment are built. The selecoes counter makes results for an earlier selection add
 * nothing.
 */
package victor.pettengill.a4menbarber.agendamento;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.github.jhonnyx2012.horizontalpicker.DatePickerListener;
import com.github.jhonnyx2012.horizontalpicker.HorizontalPicker;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import victor.pettengill.a4menbarber.R;
import victor.pettengill.a4menbarber.adapters.HorariosAdapter;
import victor.pettengill.a4menbarber.agendamento.models.Horario;
import victor.pettengill.a4menbarber.utils.Utils;

public class agendamento_horario extends AppCompatActivity implements DatePickerListener {

    /**
     * Extra keys read in onCreate and written again when Up sends the user back.
     */
    public static final String IDBARBEARIA = "IDBARBEARIA";
    public static final String BARBEARIA = "BARBEARIA";
    public static final String SERVICO = "SERVICO";
    public static final String IDSERVICO = "IDSERVICO";
    public static final String PROFISSIONAL = "PROFISSIONAL";
    public static final String IDPROFISSIONAL = "IDPROFISSIONAL";
    public static final String DURACAO = "DURACAO";

    private static final String TAG = "agendamento_horario";

    private String idBarbearia;
    private String Barbearia;
    private String idServico;
    private String Servico;
    /**
     * Defaults to 0 when the DURACAO extra is absent; it is only passed on to the adapter and back
     * through Up.
     */
    private Long duracao;
    private String idProfissional;
    private String Profissional;


    /**
     * Reassigned on each date lookup to point at that weekday's shift node.
     */
    private Query HorariosReference;
    private RecyclerView HorariosRecycler;

    /**
     * The same list instance is given to the adapter, so it is changed here and then the adapter
     * is notified.
     */
    private List<Horario> horarios = new ArrayList<>();

    private HorariosAdapter mAdapter;

    private HorizontalPicker picker;

    /** Counts the onDateSelected calls; only the lookups of the last one fill the list. */
    private int selecoes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agendamento_horario);

        ButterKnife.bind(this);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        idBarbearia = getIntent().getStringExtra(IDBARBEARIA);
        Barbearia = getIntent().getStringExtra(BARBEARIA);

        idServico = getIntent().getStringExtra(IDSERVICO);
        Servico = getIntent().getStringExtra(SERVICO);

        idProfissional = getIntent().getStringExtra(IDPROFISSIONAL);
        Profissional = getIntent().getStringExtra(PROFISSIONAL);
        duracao = getIntent().getLongExtra(DURACAO, 0L);

        // Expects the IDBARBEARIA extra; the title changes only if the name node exists, and a
        // cancelled read leaves the default title.
        FirebaseDatabase.getInstance().getReference()
                .child("barbearias")
                .child("ativas")
                .child(idBarbearia)
                .child("nome")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            toolbar.setTitle(dataSnapshot.getValue().toString());
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

        picker = findViewById(R.id.datePicker);
        picker.setListener(this)
                .setDays(120)
                .setOffset(7)
                .setDateSelectedColor(Color.WHITE)
                .setDateSelectedTextColor(Color.WHITE)
                .setMonthAndYearTextColor(Color.WHITE)
                .setTodayButtonTextColor(Color.WHITE)
                .setTodayDateTextColor(Color.WHITE)
                .setTodayDateBackgroundColor(Color.WHITE)
                .setUnselectedDayTextColor(Color.WHITE)
                .setDayOfWeekTextColor(Color.WHITE)
                .setUnselectedDayTextColor(Color.WHITE)
                .showTodayButton(false)
                .init();
        picker.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

        HorariosRecycler = findViewById(R.id.recycler);
        // The adapter receives this activity's list and the service duration.
        mAdapter = new HorariosAdapter(horarios, agendamento_horario.this, duracao);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        HorariosRecycler.setLayoutManager(mLayoutManager);
        HorariosRecycler.setItemAnimator(new DefaultItemAnimator());
        HorariosRecycler.setAdapter(mAdapter);
        // Selecting the current date right away triggers onDateSelected, so today's slots load on
        // open; the adapter it refreshes exists by now.
        picker.setDate(new org.joda.time.DateTime());

    }

    @Override
    public void onDateSelected(final DateTime dateSelected) {

        // Clears the previous date's slots before any lookup, so nothing stale stays visible while
        // loading or after a rejected date; the lookups of an earlier date add nothing from now on.
        final int selecao = ++selecoes;
        horarios.clear();
        mAdapter.notifyDataSetChanged();

        // Both sides are cut to the start of the day, so any time today passes and only earlier
        // days are rejected with a toast, leaving the list empty.
        if (dateSelected.withTimeAtStartOfDay().isBefore(new DateTime().withTimeAtStartOfDay())) {
            Toast.makeText(getApplicationContext(), "Selecione o dia atual ou posterior.", Toast.LENGTH_LONG).show();
        } else {

            FirebaseDatabase.getInstance().getReference()
                    .child("barbearia-profissionais").child(idBarbearia)
                    .child("ativos")
                    .child(idProfissional)
                    .child("expediente_id")
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            // With no expediente_id stored, nothing is read further and the list
                            // stays empty.
                            if (snapshot.exists()) {

                                HorariosReference =
                                        FirebaseDatabase.getInstance().getReference()
                                                .child("barbearia-profissional-expediente")
                                                .child(idBarbearia)
                                                .child(idProfissional)
                                                .child(snapshot.getValue().toString())
                                                .child(Utils.getDia(dateSelected.getDayOfWeek()));

                                HorariosReference.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(final DataSnapshot snapshot) {

                                        // If another date was picked while this read was pending,
                                        // selecoes has moved past selecao and these results are
                                        // dropped.
                                        if (selecao != selecoes) {
                                            return;
                                        }
                                        if (snapshot.exists()) {
                                            // Slots are built only when the shift marks the
                                            // professional as working that day.
                                            if (snapshot.child("trabalha").getValue(Boolean.class)) {

                                                // The loop treats both values as seconds to add to
                                                // the selected date; for example 32400 and 64800
                                                // give (64800 − 32400) / 1800 = 18 slots, and
                                                // integer division drops a trailing part slot, so a
                                                // 2700 s span yields 1.
                                                final int inicio = snapshot.child("hora_inicio_s").getValue(Long.class).intValue();
                                                final int fim = snapshot.child("hora_fim_s").getValue(Long.class).intValue();

                                                // Slots every 30 minutes (1800 s) between start and end of the shift
                                                for (int a = 0; a < ((fim - inicio) / 1800); a++) {

                                                    final Horario hr = new Horario();

                                                    // Slot a starts inicio + a·1800 seconds after the
                                                    // selected DateTime, converted to milliseconds; the
                                                    // int product stays in range for offsets below about
                                                    // 2,147,483 s.
                                                    final DateTime slot = new DateTime(dateSelected.getMillis() + (inicio + (a * 1800)) * 1000);
                                                    // Slots earlier than now are skipped, so on today
                                                    // only the remaining times are listed.
                                                    if (slot.getMillis() >= new DateTime().getMillis()) {
                                                        hr.hora = slot.toString("HH:mm");
                                                        // hora_ts stores the seconds offset of the slot,
                                                        // while dia_ts stores the milliseconds of the
                                                        // selected date.
                                                        hr.hora_ts = inicio + (a * 1800);
                                                        hr.dia = slot.toString("dd/MM/YYYY");
                                                        hr.dia_ts = dateSelected.getMillis();

                                                        hr.idbarbearia = idBarbearia;
                                                        hr.barbearia = Barbearia;

                                                        hr.idservico = idServico;
                                                        hr.servico = Servico;

                                                        hr.idprofissional = idProfissional;
                                                        hr.profissional = Profissional;

                                                        horarios.add(hr);
                                                    }
                                                }
                                                // One refresh after the loop shows every slot that
                                                // was added at once.
                                                mAdapter.notifyDataSetChanged();
                                            } else {
                                                // The list was already cleared at the start of
                                                // onDateSelected, so only the toast appears.
                                                Toast.makeText(getApplicationContext(), "Barbeiro não atende nesse dia, selecione outra data.", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up returns to the professional list, carrying back the shop and service extras and the
        // service's duration, and closes this screen.
        final Intent intent = new Intent(getApplication(), agendamento_profissionais.class);
        intent.putExtra(IDBARBEARIA, idBarbearia);
        intent.putExtra(BARBEARIA, Barbearia);
        intent.putExtra(IDSERVICO, idServico);
        intent.putExtra(SERVICO, Servico);
        intent.putExtra(DURACAO, duracao);

        startActivity(intent);
        finish();

        return super.onOptionsItemSelected(item);
    }
}
