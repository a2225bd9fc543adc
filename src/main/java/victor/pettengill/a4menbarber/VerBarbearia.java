/*
 * Shows one barbershop's details from a JSON Barbearia passed in the barbearia extra: banner and
 * logo images, name, address and description. It offers actions to open a maps route, start
 * booking in agendamento_servicos, or open a WhatsApp chat when the shop has a number. The toolbar
 * up arrow and back both close it with a left-to-right slide.
 */
package victor.pettengill.a4menbarber;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import victor.pettengill.a4menbarber.agendamento.agendamento_servicos;
import victor.pettengill.a4menbarber.beans.Barbearia;
import victor.pettengill.a4menbarber.constant.Animation;
import victor.pettengill.a4menbarber.utils.UtilView;

public class VerBarbearia extends AppCompatActivity {

	private static final String TAG = "VerBarbearia";
	@BindView(R.id.imagem)
	ImageView imagem;
	@BindView(R.id.logo)
	ImageView logo;

	@BindView(R.id.nome)
	TextView nome;

	@BindView(R.id.localidade)
	TextView localidade;

	@BindView(R.id.sobre)
	TextView sobre;


	@BindView(R.id.agendar)
	TextView btnAgendamento;
	@BindView(R.id.agendar_whats)
	LinearLayout btnWhatsapp;
	/**
	 * Set only in the branch that makes the WhatsApp button visible; when the button is hidden it
	 * cannot be tapped.
	 */
	private String telefoneWhats;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ver_barbearia);
		ButterKnife.bind(this);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The extra must hold valid JSON; Gson returns null for a null string, and the getNome
		// call below then has no object to read from.
		String barbeariaJson = getIntent().getStringExtra("barbearia");
		final Barbearia barbearia = new Gson().fromJson(barbeariaJson, Barbearia.class);
		Log.e("TAG", String.valueOf(barbearia));
		getSupportActionBar().setTitle(barbearia.getNome());
		// Each image loads only when its URL is present; otherwise the layout's own drawable
		// stays. The logo is fitted and center-cropped to its view.
		if(barbearia.getBanner()!=null) {
			Picasso.with(this).load(barbearia.getBanner())
					.placeholder(R.drawable.perfil_bg)
					.into(imagem);
		}
		if(barbearia.getLogo()!=null) {
			Picasso.with(this).load(barbearia.getLogo())
					.fit()
					.centerCrop()
					.placeholder(R.drawable.cadeira)
					.into(logo);
		}
		if(barbearia.hasWhatsApp() && barbearia.getTelefoneWhatsApp()!=null){
			btnWhatsapp.setVisibility(View.VISIBLE);
			telefoneWhats = barbearia.getTelefoneWhatsApp();
		}else{
			btnWhatsapp.setVisibility(View.GONE);
		}
		nome.setText(barbearia.getNome());
		localidade.setText(barbearia.getEndereco());
		sobre.setText(barbearia.getSobre());

		localidade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds a route URL to the shop's coordinates, e.g. latitude -23.5 and longitude
				// -46.6 give daddr=-23.5,-46.6.
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://maps.google.com/maps?" +
								"daddr=" + barbearia.getLatitude() + "," + barbearia.getLongitude()));
				startActivity(intent);
			}
		});

		btnAgendamento.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e(TAG, String.valueOf(barbearia.getId()));
				// Passes the shop id and name under agendamento_servicos' own extra keys.
				Intent intent = new Intent(VerBarbearia.this.getApplication(), agendamento_servicos.class);
				intent.putExtra(agendamento_servicos.IDBARBEARIA, barbearia.getId());
				intent.putExtra(agendamento_servicos.BARBEARIA,barbearia.getNome() );
				startActivity(intent);
			}
		});

		btnWhatsapp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Prepends 55 to the stored number, e.g. 11988887777 becomes 5511988887777,
					// and sends an empty text parameter; any exception, such as no app able to
					// open the URL, is only printed.
					String phone = "55" + telefoneWhats;
					Intent sendIntent = new Intent(Intent.ACTION_VIEW);
					String url = "http://api.whatsapp.com/send?phone="+ phone +"&text=";
					sendIntent.setData(Uri.parse(url));
					startActivity(sendIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item, including the up arrow, plays the slide-out and closes the screen
		// before the default handling runs.
		UtilView.getInstance().finish(this, Animation.SLIDE_LEFT_RIGHT);
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed()
	{
		UtilView.getInstance().finish(this, Animation.SLIDE_LEFT_RIGHT);
		super.onBackPressed();
	}
}
