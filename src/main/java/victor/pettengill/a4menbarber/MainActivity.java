/*
 * Hosts the app's main screen: a ViewPager of five pages driven by a custom bottom bar of five
 * buttons, kept in step in both directions through selectPage. It also saves the device's Firebase
 * instance-ID token for the current Usuario at start-up and again on each UsuarioObservable
 * notification. Launch and re-launch intents carrying type and item_id extras open a detail page.
 * Barbershop picks from the list and map fragments are passed on to VerBarbearia as a JSON extra.
 */
package victor.pettengill.a4menbarber;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import victor.pettengill.a4menbarber.adapters.MainPagerAdapter;
import victor.pettengill.a4menbarber.beans.Barbearia;
import victor.pettengill.a4menbarber.beans.BottomMenu;
import victor.pettengill.a4menbarber.beans.Usuario;
import victor.pettengill.a4menbarber.constant.Animation;
import victor.pettengill.a4menbarber.dao.UsuarioDao;
import victor.pettengill.a4menbarber.fragment.BarbeariasListFragment;
import victor.pettengill.a4menbarber.fragment.BarbeariasMapFragment;
import victor.pettengill.a4menbarber.observable.UsuarioObservable;
import victor.pettengill.a4menbarber.utils.UtilView;
import victor.pettengill.a4menbarber.utils.Utils;

public class MainActivity extends AppCompatActivity
		implements BarbeariasListFragment.BarbeariaListInteraction, BarbeariasMapFragment.BarbeariaMapInteraction,
	Observer
{

	private MainPagerAdapter mainPagerAdapter;

	private ViewPager viewPager;
	
	
	private RelativeLayout btnBarbearias;
	
	private RelativeLayout btnPromocoes;

	private RelativeLayout btnHome;

	private RelativeLayout btnMeusCupons;

	private RelativeLayout btnPerfil;


	/**
	 * Bottom-bar entries in page order: index i is styled for pager page i, so the add order below
	 * (Barbearias 0, Promoções 1, Home 2, Meus cupons 3, Meu perfil 4) is also the page index each
	 * button selects.
	 */
	private List<BottomMenu> actionMenuList;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// A non-null bundle means the activity is being recreated; that case is handed to
		// Utils.restartApp, and the setup below still runs.
		if (savedInstanceState != null) {
			Utils.restartApp(this);
		}
		// Get the ViewPager and set it's PagerAdapter so that it can display items
		this.mainPagerAdapter = new MainPagerAdapter(this.getSupportFragmentManager());
		this.viewPager = findViewById(R.id.main_pager);
		this.viewPager.setAdapter(this.mainPagerAdapter);
		this.viewPager.setSaveFromParentEnabled(true);
		// Keeps up to five pages on each side of the current one alive, so with these five tabs
		// switching pages does not destroy any of them.
		this.viewPager.setOffscreenPageLimit(5);

		this.actionMenuList = new ArrayList<>();
		
		this.btnBarbearias = findViewById(R.id.barbearias);
		BottomMenu menuBarbearia = new BottomMenu();
		menuBarbearia.setTitle("Barbearias");
		menuBarbearia.setButton(this.btnBarbearias);
		menuBarbearia.setIcon(this.btnBarbearias.findViewById(R.id.barbearias_icon));
		menuBarbearia.setLabel(this.btnBarbearias.findViewById(R.id.barbearias_label));
		this.actionMenuList.add(menuBarbearia);

		this.btnPromocoes = findViewById(R.id.promocoes);
		BottomMenu menuPromocoes = new BottomMenu();
		menuPromocoes.setTitle("Promoções");
		menuPromocoes.setButton(this.btnPromocoes);
		menuPromocoes.setIcon(this.btnPromocoes.findViewById(R.id.promocoes_icon));
		menuPromocoes.setLabel(this.btnPromocoes.findViewById(R.id.promocoes_label));
		this.actionMenuList.add(menuPromocoes);

		this.btnHome = findViewById(R.id.home);
		BottomMenu menuHome = new BottomMenu();
		menuHome.setTitle("Home");
		menuHome.setButton(this.btnHome);
		menuHome.setIcon(this.btnHome.findViewById(R.id.home_icon));
		menuHome.setLabel(this.btnHome.findViewById(R.id.home_label));
		this.actionMenuList.add(menuHome);

		this.btnMeusCupons = findViewById(R.id.meuscupons);
		BottomMenu menuMeusCupons = new BottomMenu();
		menuMeusCupons.setTitle("Meus cupons");
		menuMeusCupons.setButton(this.btnMeusCupons);
		menuMeusCupons.setIcon(this.btnMeusCupons.findViewById(R.id.meuscupons_icon));
		menuMeusCupons.setLabel(this.btnMeusCupons.findViewById(R.id.meuscupons_label));
		this.actionMenuList.add(menuMeusCupons);

		this.btnPerfil = findViewById(R.id.meuperfil);
		BottomMenu menuPerfil = new BottomMenu();
		menuPerfil.setTitle("Meu perfil");
		menuPerfil.setButton(this.btnPerfil);
		menuPerfil.setIcon(this.btnPerfil.findViewById(R.id.meuperfil_icon));
		menuPerfil.setLabel(this.btnPerfil.findViewById(R.id.meuperfil_label));
		this.actionMenuList.add(menuPerfil);

		// Home, index 2, is the start page; this first call runs before setupListeners, so the
		// pager listener is not attached yet.
		this.selectPage(2);
		this.setupListeners();
		saveToken();

		// From here on, until onDestroy, every UsuarioObservable notification reaches update and
		// sends the token again.
		UsuarioObservable.getInstance().addObserver(this);
		if(getIntent()!=null)
			handleIntent(getIntent());

	}
	/**
	 * When type is set, item_id must be a base-10 integer string, or Integer.valueOf throws.
	 * Example: type PROMOCAO with item_id "12" switches to page 1 and opens promotion 12; CONTEUDO
	 * opens home detail 12 without changing page; any other type is parsed and then ignored.
	 */
	private void handleIntent(Intent intent){
		if(intent!=null && intent.getStringExtra("type")!=null){
			int item_id = Integer.valueOf(intent.getStringExtra("item_id"), 10);
			if(mainPagerAdapter!=null){
				if(intent.getStringExtra("type").equals("CONTEUDO")){
					mainPagerAdapter.openHomeDetail(item_id);
				}else if(intent.getStringExtra("type").equals("PROMOCAO")){
					selectPage(1);
					mainPagerAdapter.openPromocaoDetail(item_id);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters from the process-wide observable so it no longer keeps a reference to this
		// destroyed activity.
		UsuarioObservable.getInstance().deleteObserver(this);
		super.onDestroy();
	}

	/**
	 * Intents that reach the already-running activity get the same handling as the launch intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	private void setupListeners() {
		
		this.btnBarbearias.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				MainActivity.this.selectPage(0);
			}
		});
		
		this.btnPromocoes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				MainActivity.this.selectPage(1);
			}
		});

		this.btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				MainActivity.this.selectPage(2);
			}
		});

		this.btnMeusCupons.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				MainActivity.this.selectPage(3);
			}
		});

		this.btnPerfil.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				MainActivity.this.selectPage(4);
			}
		});
		
		// Swipes come back through selectPage too, so taps and swipes share one styling path.
		this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {}
			
			@Override
			public void onPageSelected(final int position) {
				MainActivity.this.selectPage(position);
			}
			
			@Override
			public void onPageScrollStateChanged(final int state) {}
		});
	}
	
	/**
	 * Moves the pager, then repaints every entry: the selected one gets a colorPrimary background,
	 * a white label and a white icon, and sets the activity title; the others are inverted, with
	 * black icons. When called from onPageSelected the pager is already on index, so
	 * setCurrentItem does not fire the listener again and no loop occurs. An index outside 0-4
	 * leaves every entry styled as unselected.
	 */
	private void selectPage(final int index) {
		this.viewPager.setCurrentItem(index);
				
		for(int i = 0; i < this.actionMenuList.size(); i++) {
			if(i == index) {
				this.actionMenuList.get(i).getButton().setBackgroundColor(this.getResources().getColor(R.color.colorPrimary));
				this.actionMenuList.get(i).getLabel().setTextColor(this.getResources().getColor(android.R.color.white));
				this.actionMenuList.get(i).getIcon().setColorFilter(Color.WHITE);
				setTitle(this.actionMenuList.get(i).getTitle());
			} else {
				this.actionMenuList.get(i).getButton().setBackgroundColor(this.getResources().getColor(android.R.color.white));
				this.actionMenuList.get(i).getLabel().setTextColor(this.getResources().getColor(R.color.colorPrimary));
				this.actionMenuList.get(i).getIcon().setColorFilter(Color.BLACK);
			}
		}
	}
	/**
	 * Fetches the Firebase instance ID asynchronously. On success with a non-null result, it
	 * stores the token through UsuarioDao for the Usuario captured at call time. With no current
	 * Usuario nothing is requested, and a failed task is dropped without any effect.
	 */
	protected void saveToken(){
		final Usuario usuario = Usuario.getInstance();
		if (usuario!=null) {
			FirebaseInstanceId.getInstance().getInstanceId()
					.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
						@Override
						public void onComplete(@NonNull Task<InstanceIdResult> task) {
							if (!task.isSuccessful()) {
								return;
							}
							// Get new Instance ID token
							InstanceIdResult result = task.getResult();
							if (result != null) {
								String token = result.getToken();

								UsuarioDao.getInstance().salvarToken(usuario, token);
							}
						}
					});
		}
	}
	/**
	 * Serialises the chosen shop to JSON under the key barbearia, the extra VerBarbearia parses in
	 * onCreate; the map callback below does the same.
	 */
	@Override
	public void onSelectBarbearia(Barbearia barbearia) {

		final Bundle bundle = new Bundle();
		bundle.putString("barbearia", new Gson().toJson(barbearia));
		UtilView.getInstance().goToActivity(this, VerBarbearia.class, bundle, false, Animation.SLIDE_RIGHT_LEFT);

	}

	@Override
	public void onSelectBarbeariaFromMap(Barbearia barbearia) {
		final Bundle bundle = new Bundle();
		bundle.putString("barbearia", new Gson().toJson(barbearia));
		UtilView.getInstance().goToActivity(this, VerBarbearia.class, bundle, false, Animation.SLIDE_RIGHT_LEFT);



	}

	@Override
	public void update(Observable o, Object arg) {
		// True only when UsuarioObservable is o's own class or a subclass of it, so notifications
		// from other observables are ignored.
		if(o.getClass().isAssignableFrom(UsuarioObservable.class)){
			saveToken();
		}
	}
}
