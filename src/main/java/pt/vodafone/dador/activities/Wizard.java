/*
 * Keeps the wizard's state in static fields: the current screen number and the WizardData answers
 * that the pages fill and Communication_Wizard submits. jumpScreen moves the counter one step and
 * then either starts the next activity or finishes the current one.
 */
package pt.vodafone.dador.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import net.bravano.r2std2oid.IDataOriginal;

import pt.vodafone.dador.Util;
import pt.vodafone.dador.fragments.Fragment_e6_peso;
import pt.vodafone.dador.fragments.Fragment_e7_genero;
import pt.vodafone.dador.fragments.Fragment_e8_deisangue;
import pt.vodafone.dador.fragments.Fragment_e9_recsangue;

public class Wizard {
	
	/**
	 * The wizard's screens are numbered from 5, matching the adapters' numbering, so this starts
	 * at the first screen.
	 */
	public static int presentScreen = 5; 
	public static WizardData dataFromWizard;	
	
	public static Class<?> nextScreen(){
		return null;
	}
	
	
	/**
	 * When going back, ct must be an Activity, because it is cast in order to finish it.
	 */
	public static void jumpScreen(boolean forward,Context ct){
		if(forward){
			presentScreen++;
			Intent it = new Intent(ct,nextScreen());
			ct.startActivity(it);
		}
		else{
			presentScreen--;
			((Activity)ct).finish();
		}
	}
	
	/**
	 * Every field stays null until its page sets it, and Communication_Wizard rejects a missing
	 * answer with a numbered DadorException.
	 */
	public static class WizardData implements IDataOriginal{
		private String dataNascimento;
		private Fragment_e6_peso.kPeso peso;
		private Fragment_e7_genero.kGenero codGenero;
		private Fragment_e8_deisangue.kQuandoDei codDeiSangue;
		private Fragment_e9_recsangue.kQuandoRecebi codRecSangue;
		private String mail;

		public String getDataNascimento() {
			return dataNascimento;
		}
		public void setDataNascimento(String dataNascimento) {
			this.dataNascimento = dataNascimento;
		}
		public Fragment_e9_recsangue.kQuandoRecebi getCodRecSangue() {
			return codRecSangue;
		}

		public void setCodRecSangue(Fragment_e9_recsangue.kQuandoRecebi codRecSangue) {
			this.codRecSangue = codRecSangue;
		}
		public String getMail() {
			// Returns "" for a mail that was never set, so callers never get null.
			if(mail==null)
				return "";
			else
				return mail;
		}
		/**
		 * An address is stored only when Util.checkMailFormat accepts it. A rejected one clears
		 * the field to "" and returns false, so a bad entry also erases an earlier valid address.
		 */
		public boolean setMail(String mail) {			
			if(Util.checkMailFormat(mail)){
				this.mail = mail;
				return true;
			}
			else{
				this.mail = "";
				return false;
			}
		}
		public Fragment_e6_peso.kPeso getPeso() {
			return peso;
		}
		public void setPeso(Fragment_e6_peso.kPeso peso) {
			this.peso = peso;
		}
		public Fragment_e7_genero.kGenero getCodGenero() {
			return codGenero;
		}
		public void setCodGenero(Fragment_e7_genero.kGenero codGenero) {
			this.codGenero = codGenero;
		}
		public Fragment_e8_deisangue.kQuandoDei getCodDeiSangue() {
			return codDeiSangue;
		}
		public void setCodDeiSangue(Fragment_e8_deisangue.kQuandoDei codDeiSangue) {
			this.codDeiSangue = codDeiSangue;
		}
	}	
}
