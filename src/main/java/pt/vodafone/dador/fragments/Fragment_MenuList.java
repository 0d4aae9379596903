/*
 * Shows the slide-out list of main screens. On a tap it asks the host Activity_Commuter to open
 * the matching screen, then calls toggle on the host.
 */
package pt.vodafone.dador.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import pt.vodafone.dador.activities.*;

/**
 * The sliding menu: lists the main screens and opens the chosen one through the host.
 */
public class Fragment_MenuList extends ListFragment {

	/**
	 * mNomes and mEcras are index-aligned: position 6 is Ranking with Activity_e42_ranking, and 9
	 * is the notification settings. Any entry must be added or moved in both arrays.
	 */
	String[] mNomes = { "Início", "Posso dar sangue?", "Onde dar sangue", "Reservas de sangue", "Artigos", "Medalhas", "Ranking", "Meus dados", "Notificações", "Configurar notificações" };
	Class<?>[] mEcras = { Activity_e2_Inicio.class, Activity_Wizard.class, Activity_e20_ondedar.class, Activity_e40_reservas.class, Activity_e17.class, Activity_e16_Medalhas.class, Activity_e42_ranking.class, Activity_e14_meusdados.class, Activity_NotList.class, Activity_notSettings.class };

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, mNomes));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The host must be an Activity_Commuter, or this cast throws.
		Activity_Commuter act = (Activity_Commuter) getActivity();
		Class<?> ecra = mEcras[position];
		// Meus dados asks for the login first, as the medals screen does.
		if (ecra == Activity_e14_meusdados.class && !act.checkLoggedin())
			ecra = Activity_e56_login.class;
		// Receives the screen, possibly swapped for login, with null as its second argument.
		act.changeActivity(ecra, null);
		act.toggle();
	}
}
