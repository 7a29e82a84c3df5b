/*
 * Lets the user choose where a scanned batch goes in quasara, either a storage location (a file
 * cabinet entry or a desktop basket) or a receiving user, along with output format, index fields
 * and security groups, and writes the choices into the owner's ScanSettings. showSettings logs on,
 * builds two sorted maps keyed by display label, fills the subclass combo, then calls loadSettings
 * to copy stored values into the widgets before showing the dialog. Radio changes refill the
 * select combo from the matching map. OK runs saveSettings, which resolves the chosen label back
 * to an id through that map. A new session rebuilds the maps the same way.
 */
package quasara.scan.viewer;

import ges.common.xml.DocNode;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.SwingUtilities;

import quasara.midware.QuasaraMidware;
import quasara.object.QuasaraDesktop;
import quasara.object.QuasaraFileroom;
import quasara.object.QuasaraId;
import quasara.object.QuasaraItem;
import quasara.object.QuasaraListItem;
import quasara.object.QuasaraObject;
import quasara.object.QuasaraUser;
import quasara.scan.form.QuasaraDialog;
import quasara.scan.viewer.security.SecurityDialog;
import quasara.scan.viewer.util.ScanSettings;
import quasara.server.SubclassList;

import org.apache.commons.lang.StringUtils;

public class QuasaraTargetDialog extends QuasaraDialog {

	private static final String FEHLER_BEIM_LADEN_DER_EINSTELLUNGEN = "Fehler beim Laden der Einstellungen";
	/**
	 * Suffixes appended to an object's title to form its storage key, so the same title from the
	 * cabinet and from a basket yields separate entries.
	 */
	private static final String KORB = " [Korb]";
	private static final String EINGANGSKORB = " [Eingangskorb]";
	private static final String AUSGANGSKORB = " [Ausgangskorb]";
	private static final String AKTENSCHRANK = " [Aktenschrank]";
	/**
	 * Subclass name forced for receivers and for the basket types 21 and 121.
	 */
	private static final String DEFAULT = "DEFAULT";
	/**
	 * Target class codes stored in settings: ONE marks a receiver target, ZERO a storage target.
	 */
	private static final String ONE = "1";
	private static final String ZERO = "0";

	private static final long serialVersionUID = -6002456729265113516L;



	/**
	 * Session used to build the maps and handed to SecurityDialog; replaced by showSettings and by
	 * a new session.
	 */
	private QuasaraUser kdxUser;
	/**
	 * Receiver name to list item; a TreeMap, so combo entries appear in ascending name order, and
	 * a repeated name keeps only the last item put.
	 */
	private SortedMap<String, QuasaraListItem> user;
	/**
	 * Suffixed label to object; a second object with the same title and suffix replaces the first.
	 */
	private SortedMap<String, QuasaraObject> storage;
	/**
	 * Same settings object the owner holds; saveSettings writes into it directly.
	 */
	private final ScanSettings settings;
	/**
	 * Starts from the settings and is replaced only when SecurityDialog reports a change, so
	 * closing that dialog unchanged keeps the previous list.
	 */
	private List<String> securityGroups;
    private BatchViewer owner;

	/**
	 * OK starts disabled; fillCombo or loadSettings decide when it becomes usable.
	 */
	public QuasaraTargetDialog ( BatchViewer owner )
	{
		super ( owner );
		if ( owner.isStartedFromViewer ( ) )
			setPanels ( false );
		settings = owner.getSettings ( );
		okButton.setEnabled ( false );
		this.owner = owner;
	}


	@Override
	protected void cancelButtonActionPerformed ( ActionEvent e )
	{
		setVisible ( false );
	}


	@Override
	protected void okButtonActionPerformed ( ActionEvent e )
	{
		// Settings are written before hiding; if saving throws, the error is shown and the dialog
		// still hides.
		saveSettings ( );
		setVisible ( false );
	}


	@Override
	protected void buttonSecuretyActionPerformed ( ActionEvent e )
	{
		SecurityDialog securityDialog = new SecurityDialog ( this, kdxUser, securityGroups );
		securityDialog.start ( );
		if ( securityDialog.isChanged ( ) )
			securityGroups = securityDialog.getSecurityGroups ( );
	}


	@Override
	protected void rbReceiverItemStateChanged ( ItemEvent e )
	{
		fillCombo ( );
	}


	@Override
	protected void rbstorageItemStateChanged ( ItemEvent e )
	{
		fillCombo ( );
	}

	/**
	 * Rebuilds the select combo from the map matching the selected radio button; OK is enabled
	 * only when storage or receiver is selected. The cursor changes are queued with invokeLater
	 * rather than applied immediately.
	 */
	private void fillCombo ()
	{
		comboBoxSelect.setEnabled ( false );
		cursorBusy ( );
		comboBoxSelect.removeAllItems ( );
		if ( rbStorage.isSelected ( ) )
		{
			for ( Map.Entry<String, QuasaraObject> entry : storage.entrySet ( ) )
			{
				comboBoxSelect.addItem ( entry.getKey ( ) );
			}
			okButton.setEnabled ( true );
		}
		else if ( rbReceiver.isSelected ( ) )
		{
			for ( Map.Entry<String, QuasaraListItem> entry : user.entrySet ( ) )
			{
				comboBoxSelect.addItem ( entry.getKey ( ) );
			}
			okButton.setEnabled ( true );
			// Receivers get DEFAULT only when no subclass is selected yet.
			if ( comboBoxSubclass.getSelectedItem ( ) == null )
			{
				comboBoxSubclass.setSelectedItem ( DEFAULT );
			}
		}
		else
			okButton.setEnabled ( false );
		pack ( );
		comboBoxSelect.setEnabled ( true );
		cursorReady ( );
	}


	/**
	 * Copies stored values into the widgets; showSettings calls it after both maps exist, because
	 * target selection checks them.
	 */
	private void loadSettings ( )
	{
		try
		{
			try
			{
				spinner.setValue ( Integer.valueOf ( settings.getQuasaraPDFAJpegQ ( ) ) );
			}
			catch ( Exception e )
			{
				// Any failure reading or converting the stored quality falls back to 85, e.g. a
				// stored "abc" throws NumberFormatException.
				spinner.setValue ( 85 );
			}
			rbPDF.setSelected ( settings.isQuasaraPDF ( ) );
			rdbtnPdfab.setSelected ( settings.isQuasaraPDFA ( ) );
			chckbxJPGComp.setSelected ( settings.isQuasaraPDFAJpeg ( ) );
			// With neither PDF flag set, JPG/TIFF is selected.
			if ( !settings.isQuasaraPDF ( ) && ! settings.isQuasaraPDFA ( ) )
				rdbtnJpgtiff.setSelected ( true );
			// Compression controls stay usable only with PDF/A, the same rule pdfItemStateChanged
			// applies.
			if ( !settings.isQuasaraPDFA ( ) )
			{
				chckbxJPGComp.setEnabled ( false );
				spinner.setEnabled ( false );
			}
			chckbxQuasaraAbmeldenErzwingen.setSelected ( settings.isQuasaraLogoff ( ) );

			// An empty class or "0" selects storage, "1" selects receiver, any other value
			// disables OK.
			if ( settings.getTargetClass ( ).isEmpty ( ) )
			{
				rbStorage.setSelected ( true );
			}
			else if ( settings.getTargetClass ( ).equals ( ZERO ) )
			{
				rbStorage.setSelected ( true );
				// The stored label is reselected only if it is still a key, e.g. "Post [Korb]"
				// must exist in the current session's storage map.
				if ( storage.containsKey ( settings.getTarget ( ) ) )
					comboBoxSelect.setSelectedItem ( settings.getTarget ( ) );
			}
			else if ( settings.getTargetClass ( ).equals ( ONE ) )
			{
				rbReceiver.setSelected ( true );
				if ( user.containsKey ( settings.getTarget ( ) ) )
					comboBoxSelect.setSelectedItem ( settings.getTarget ( ) );
			}
			else
				okButton.setEnabled ( false );
			
			DocNode indexNode = settings.getIndex ( );
			if ( indexNode != null )
			{
				textFieldTitle.setText ( indexNode.getValue ( "TITLE" ) );
				textFieldTyp.setText ( indexNode.getValue ( "USERTYPE" ) );
				textFieldDiscription.setText ( indexNode.getValue ( "DESCRIPTION" ) );
				textFieldPerson.setText ( indexNode.getValue ( "PERSON" ) );
				comboBoxSubclass.setSelectedItem ( indexNode.getValue ( "SUBCLASS" ) );
			}
			
			securityGroups = settings.getSecurityGroups ( );
		}
		catch ( Exception e )
		{
			// An exception skips every remaining step, so a failure reading the index leaves
			// securityGroups unchanged.
			ScanDialogs.showExceptionMsg ( this, FEHLER_BEIM_LADEN_DER_EINSTELLUNGEN, e.getLocalizedMessage ( ) );
		}
	}


	/**
	 * Stores the visible label as target, and as target id either the storage object's toString or
	 * the receiver's object id, with class ZERO or ONE to match loadSettings.
	 */
	private void saveSettings ()
	{
		try
		{
			// With nothing selected, getSelectedItem returns null, toString throws, and nothing
			// after this line is written.
			settings.setTarget ( comboBoxSelect.getSelectedItem ( ).toString ( ) );
			if ( rbStorage.isSelected ( ) )
			{
				settings.setTargetid ( storage.get ( comboBoxSelect.getSelectedItem ( ) ).toString ( ) );
				settings.setTargetClass ( ZERO );
			}
			else if ( rbReceiver.isSelected ( ) )
			{
				settings.setTargetid ( user.get ( comboBoxSelect.getSelectedItem ( ) ).getObjectId ( ).toString ( ) );
				settings.setTargetClass ( ONE );
			}
			settings.setQuasaraPDF ( rbPDF.isSelected ( ) );
			settings.setQuasaraPDFA ( rdbtnPdfab.isSelected ( ) );
			settings.setQuasaraPDFAJpeg ( chckbxJPGComp.isSelected ( ) );
			settings.setQuasaraPDFAJpegQ ( spinner.getValue ( ).toString ( ) );
			settings.setQuasaraLogoff ( chckbxQuasaraAbmeldenErzwingen.isSelected ( ) );
			
			DocNode index = settings.getIndex ( );
			if ( index != null )
			{
				boolean changed = false;
				String subclass = comboBoxSubclass.getSelectedItem ( ).toString ( );
				// Index values are written only when they differ, text fields compared after
				// trimming, so "  Invoice " matches a stored "Invoice".
				if ( ! subclass.equals ( index.getValue ( "SUBCLASS" ) ) )
				{
					index.setValue ( "SUBCLASS", subclass );
					changed = true;
				}
				String title = textFieldTitle.getText ( ).trim ( );
				if ( ! title.equals ( index.getValue ( "TITLE" ) ) )
				{
					index.setValue ( "TITLE", title );
					changed = true;
				}
				String usertype = textFieldTyp.getText ( ).trim ( );
				if ( ! usertype.equals ( index.getValue ( "USERTYPE" ) ) )
				{
					index.setValue ( "USERTYPE", usertype );
					changed = true;
				}
				String desc = textFieldDiscription.getText ( ).trim ( );
				if ( ! desc.equals ( index.getValue ( "DESCRIPTION" ) ) )
				{
					index.setValue ( "DESCRIPTION", desc );
					changed = true;
				}
				String pers = textFieldPerson.getText ( ).trim ( );
				if ( ! pers.equals ( index.getValue ( "PERSON" ) ) )
				{
					index.setValue ( "PERSON", pers );
					changed = true;
				}
				// setChanged is only ever called with true; an unchanged index never clears an
				// earlier flag.
				if ( changed )
					settings.setChanged ( changed );
			}
			// Reached only if nothing above threw.
			settings.setSecurityGroups ( securityGroups );
		}
		catch ( Exception e )
		{
			ScanDialogs.showExceptionMsg ( this, "Fehler beim Speichern der Einstellungen", e.getMessage ( ) );
		}
	}


	/**
	 * Logon order: the trust details of the scan batch when the batch comes from the trust module,
	 * else the server named in the stored target id, else the default logon. A null session shows
	 * an error and the dialog is not shown.
	 */
	public void showSettings ()
	{

		try
		{
			String strTargetId = settings.getTargetid ( );
			if ( owner.getScanBatch().isFromTrustModul ( ) )
			{
				kdxUser = new QuasaraMidware ( ).logOnTrust(owner.getScanBatch().getTrustServer(), owner.getScanBatch().getTrustUserName(), owner.getScanBatch().getTrustParameter());
			}
			else if ( StringUtils.isNotEmpty ( strTargetId ) )
			{
				QuasaraId targetId = new QuasaraId ( settings.getTargetid ( ) );
				// An id without a server part falls back to the default logon.
				if ( StringUtils.isNotEmpty ( targetId.server ( ) ) )
					kdxUser = new QuasaraMidware ( ).logOn ( targetId.server ( ) );
				else
					kdxUser = new QuasaraMidware ( ).logOn ( );
			}
			else
			{
				kdxUser = new QuasaraMidware ( ).logOn ( );
			}
			if ( kdxUser == null )
			{
				ScanDialogs.showErrorMsg ( this, "Fehler bei der Anmeldung an quasara." );
			}
			else
			{
				txtServer.setText ( kdxUser.getServer ( ) );
				user = new TreeMap<> ( );
				storage = new TreeMap<> ( );
				Collection<QuasaraListItem> listUsers = kdxUser.getDesktop().listUsers ( );
				for ( QuasaraListItem quasaraListItem : listUsers )
					user.put ( quasaraListItem.getName ( ), quasaraListItem );

				QuasaraFileroom fileroom = kdxUser.getFileroom ( );
				for ( QuasaraItem item : fileroom.getData ( ) )
					storage.put ( item.getObject ( ).getTitle ( ) + AKTENSCHRANK, item.getObject ( ) );

				QuasaraDesktop desktop = kdxUser.getDesktop ( );
				for ( QuasaraItem item : desktop.getData ( ) )
				{
					QuasaraObject object = item.getObject ( );
					// object type codes of the desktop baskets
					switch ( object.getType ( ) )
					{
						case 21:
						case 121:
						{
							storage.put ( object.getTitle ( ) + EINGANGSKORB, object );
							break;
						}
						case 22:
						{
							storage.put ( object.getTitle ( ) + AUSGANGSKORB, object );
							break;
						}
						case 4:
						case 104:
						{
							storage.put ( object.getTitle ( ) + KORB, object );
							break;
						}
					}
				}
				SubclassList subclassList = desktop.getSubclassList();
				// Items are appended to whatever the combo already holds.
				for ( String string : subclassList )
				{
					comboBoxSubclass.addItem ( string );
				}

				loadSettings ( );
				setVisible ( true );
			}
		}
		catch ( Exception e )
		{
            ScanDialogs.showExceptionMsg ( this, FEHLER_BEIM_LADEN_DER_EINSTELLUNGEN, e.getLocalizedMessage ( ) );
		}
	}


	/**
	 * Keeps the subclass combo in step with the selected target: basket types 21 and 121 and every
	 * receiver force DEFAULT and lock the combo; other storage objects preselect their own
	 * subclass name in upper case, e.g. "Rechnung" becomes "RECHNUNG". Any exception, such as a
	 * label missing from the map, selects DEFAULT but leaves the combo editable.
	 */
	@Override
	protected void comboBoxSelectItemStateChanged ( ItemEvent e )
	{
		try
		{
			if ( rbStorage.isSelected ( ) )
			{
				QuasaraObject quasaraObject = storage.get(comboBoxSelect.getSelectedItem ( ));
				if ( quasaraObject.getType ( ) == 21 || quasaraObject.getType ( ) == 121 )
				{
					comboBoxSubclass.setSelectedItem(DEFAULT);
					comboBoxSubclass.setEnabled ( false );
				}
				else
				{
					comboBoxSubclass.setSelectedItem ( quasaraObject.getSubclass().getName().toUpperCase ( ) );
					comboBoxSubclass.setEnabled ( true );
				}
			}
			else if ( rbReceiver.isSelected ( ) )
			{
				comboBoxSubclass.setSelectedItem ( DEFAULT );
				comboBoxSubclass.setEnabled ( false );
			}
		}
		catch ( Exception e1 )
		{
			comboBoxSubclass.setSelectedItem ( DEFAULT );
			comboBoxSubclass.setEnabled ( true );
		}

	}

	/**
	 * Logs on again, through the trust details or interactively with this dialog as parent. A null
	 * result changes nothing; a session replaces kdxUser before the maps are rebuilt, so a failure
	 * while rebuilding leaves the new session with partly filled maps.
	 */
	@Override
	protected void btnNewSessionActionPerformed ( ActionEvent e )
	{
		try
		{
			QuasaraUser kdxUserNew;
			if ( owner.getScanBatch().isFromTrustModul ( ) )
			{
				kdxUserNew = new QuasaraMidware ( ).logOnTrust(owner.getScanBatch().getTrustServer(), owner.getScanBatch().getTrustUserName(), owner.getScanBatch().getTrustParameter());
			}
			else
			{
				kdxUserNew = new QuasaraMidware ( ).logOnNew ( this );
			}
			if ( kdxUserNew != null )
			{
				try 
				{
					kdxUser = kdxUserNew;
					txtServer.setText ( kdxUser.getServer ( ) );
					comboBoxSelect.removeAllItems ( );
					user = new TreeMap<> ( );
					storage = new TreeMap<> ( );
					Collection<QuasaraListItem> listUsers = kdxUser.getDesktop().listUsers ( );
					for ( QuasaraListItem quasaraListItem : listUsers )
						user.put ( quasaraListItem.getName ( ), quasaraListItem );

					QuasaraFileroom fileroom = kdxUser.getFileroom ( );
					for ( QuasaraItem item : fileroom.getData ( ) )
						storage.put ( item.getObject ( ).getTitle ( ) + AKTENSCHRANK, item.getObject ( ) );

					QuasaraDesktop desktop = kdxUser.getDesktop ( );
					for ( QuasaraItem item : desktop.getData ( ) )
					{
						QuasaraObject object = item.getObject ( );
						switch ( object.getType ( ) )
						{
							case 21:
							case 121:
							{
								storage.put ( object.getTitle ( ) + EINGANGSKORB, object );
								break;
							}
							case 22:
							{
								storage.put ( object.getTitle ( ) + AUSGANGSKORB, object );
								break;
							}
							case 4:
							case 104:
							{
								storage.put ( object.getTitle ( ) + KORB, object );
								break;
							}
						}
					}
					SubclassList subclassList = desktop.getSubclassList();
					// Cleared first here, so refilling does not duplicate entries.
					comboBoxSubclass.removeAllItems ( );
					for ( String string : subclassList )
					{
						comboBoxSubclass.addItem ( string );
					}

					// fillCombo fills the select combo for the current radio so that loadSettings
					// can reselect the stored target in it.
					fillCombo();
					loadSettings ( );
				}
				catch ( Exception e2 )
				{
		            ScanDialogs.showExceptionMsg ( this, FEHLER_BEIM_LADEN_DER_EINSTELLUNGEN, e2.getLocalizedMessage ( ) );
				}
			}
		}
		catch ( Exception ex )
		{
			// Only exceptions from the logon calls reach here; rebuild failures are reported by
			// the inner catch.
			ScanDialogs.showErrorMsg ( this, "Fehler bei der Anmeldung an quasara." );
		}
	}
	
    /**
     * Queued on the Swing event thread, so it takes effect only once that thread processes it.
     */
    private void cursorBusy ( )
    {
        SwingUtilities.invokeLater ( new Runnable ( )
        {
            @Override
            public void run ( )
            {
                setCursor ( Cursor.getPredefinedCursor ( Cursor.WAIT_CURSOR ) );
            }
        } );
    }


    private void cursorReady ( )
    {
        SwingUtilities.invokeLater ( new Runnable ( )
        {
            @Override
            public void run ( )
            {
                setCursor ( Cursor.getDefaultCursor ( ) );
            }
        } );
    }

	/**
	 * Enables JPEG compression and its quality spinner only while PDF/A is selected.
	 */
	@Override
	protected void pdfItemStateChanged ( ItemEvent e )
	{
		if ( rdbtnPdfab.isSelected ( ) )
		{
			chckbxJPGComp.setEnabled ( true );
			spinner.setEnabled ( true );
		}
		else
		{
			chckbxJPGComp.setEnabled ( false );
			spinner.setEnabled ( false );
		}
	}

}
