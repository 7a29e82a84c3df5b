/*
 * Builds the main window of a batch scanning tool as an abstract Swing frame. It holds a menu bar,
 * a top panel of icon buttons and scan options, a tabbed pane with separation, quality and preview
 * settings, a split pane with a document list and a document panel, and a bottom status row. Apart
 * from the info menu item, which opens the About dialog itself, every listener here passes its
 * event straight to an abstract protected handler, so a subclass supplies all behaviour while this
 * class only creates and lays out components. The components sit in protected fields so the
 * subclass can read and change their state. The constructor calls initComponents first and then
 * adds the parts that depend on objects it created: the page-count formatter, the preview tab and
 * the queue toolbar.
 */
package quasara.scan.form;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.NumberFormat;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import quasara.info.About;
import quasara.scan.Main;
import quasara.scan.viewer.BatchPanel;
import quasara.scan.viewer.ScanDialogs;
import quasara.scan.viewer.util.ScanSettings;
import quasara.utils.QuasaraLocale;

import net.miginfocom.swing.MigLayout;

/**
 * Subclasses implement every abstract handler below. Swing calls them on the event dispatch
 * thread, since that is where it delivers listener events.
 */
public abstract class BatchViewerForm extends JFrame {
  /**
   * Loaded once when the class is initialised. Every getString call below throws
   * MissingResourceException if its key is absent, which aborts construction of the frame.
   */
  private static final ResourceBundle BUNDLE = ResourceBundle
      .getBundle("quasara.scan.viewer.text");   // i18n
  private static final long serialVersionUID = 1162590397036565242L;

  /**
   * Makes the horizontal and vertical preview layout buttons mutually exclusive. Selecting one
   * deselects the other, and the item listeners of both buttons fire.
   */
  private final ButtonGroup buttonGroup = new ButtonGroup();
  /**
   * Groups the three separation radio buttons. None of them is selected during construction, so
   * the group starts with no choice made.
   */
  private final ButtonGroup buttonGroupSplitting = new ButtonGroup();

  protected JLabel labelScanner;

  /**
   * Never assigned in this class. initComponents hands its value at that moment to scrollPaneDocs,
   * so assigning this field later does not by itself change what the scroll pane shows.
   */
  protected BatchPanel panelDocs;

  protected JMenu menuFile2;
  protected JMenuItem menuItemOpen;
  protected JMenuItem menuItemSave;
  protected JMenuItem menuItemSaveAs;
  protected JMenuItem menuItemQuit;
  protected JMenu menuProps;
  protected JMenuItem menuItemQuasara;
  protected JMenuItem menuItemSAP;
  protected JMenuItem menuItemExtern;
  protected JMenu menuBatch;
  protected JMenuItem menuItemCommitBatch;
  protected JMenuItem menuItemDeleteBatch;
  protected JMenu menuSettings;
  protected JMenuItem menuItemScanner;
  protected JMenuItem menuItemPosition;
  protected JMenuItem menuItemBarcode;
  protected JMenuItem menuItemHelp;
  protected JMenuItem menuItemImportBatch;
  protected JMenuItem menuItemExportBatch;
  protected JMenu menuInfo;
  protected JButton buttonLoad;
  protected JButton buttonSave;
  protected JButton buttonStart;
  protected JCheckBox checkBoxTwainGui;
  protected JButton buttonCommitBatch;
  protected JButton buttonDeleteBatch;
  protected JButton buttonExportBatch;
  protected JButton buttonImportBatch;
  protected JSplitPane splitPane;
  protected JScrollPane scrollPaneTree;
  /**
   * Created as a list of Object and exposed with a wildcard type. Its key presses go to
   * listDocumentsKeyPressed and its selection changes go to listDocumentsValueChanged.
   */
  protected JList<?> listDocuments;
  protected JScrollPane scrollPaneDocs;
  protected JLabel labelInfo;
  protected JLabel labelInfo2;
  protected JLabel labelInfo3;
  protected JRadioButton radioButtonSepNo;
  protected JRadioButton radioButtonSepBarcode;
  protected JRadioButton radioButtonSepCount;
  /**
   * Created in initComponents with bundle text and given its number formatters by the constructor
   * afterwards. Reading it before the constructor has finished can see it without those
   * formatters.
   */
  protected JFormattedTextField textFieldPages;
  protected JLabel labelPages;
  protected JComboBox<String> comboBoxDpi;
  protected JRadioButton radioButtonFlatbed;
  protected JRadioButton radioButtonFeeder;
  protected JCheckBox checkBoxDuplex;
  protected JCheckBox checkBoxJpeg;
  protected JSpinner spinnerJpeg;
  protected JComboBox<String> comboBoxColor;
  protected JCheckBox checkBoxReco;
  protected JCheckBox checkBoxInfinity;
  /**
   * Vertical slider restricted to the whole values 0 to 5 by the settings in initComponents.
   */
  protected JSlider sliderInfinity;
  protected JLabel labelSliderInfinity;
  protected JLabel labelPercent;
  private JPanel panelThumb;
  protected JCheckBox chckbxDifferentBarcode;
  protected JButton buttonImport;
  /**
   * Holds the separation and quality tabs added in initComponents, followed by the preview tab
   * that the constructor appends later, in that order.
   */
  private JTabbedPane tabbedPane;

  protected JLabel labelThumbSize;
  protected JComboBox<String> cbThumbSize;
  protected JLabel lblThumbQuality;
  protected JPanel panelSeparate;
  protected JPanel panelColor;
  protected JLabel label4;
  protected JLabel label3;
  protected JLabel label2;
  protected JMenuItem mntmImexport;
  protected JMenuItem mntmLabel;
  private JLabel lblAnzeige;
  protected JRadioButton rdbtnHorizontal;
  protected JRadioButton rdbtnVertikal;
  protected JMenuItem mntmImport;
  protected JLabel lblPause;
  protected JLabel lblNochZuVerarbeitende;
  protected JLabel labelQueue;
  protected JMenuItem mntmDeckblattDrucken;
  protected JMenuItem mntmIndex;

  /**
   * Created empty in the constructor. The subclass fills it, and each of its item events reaches
   * cbThumbQualityItemStateChanged.
   */
  protected JComboBox cbThumbQuality;

  /**
   * The order of steps matters. Window setup comes first, then initComponents, then the formatter,
   * the preview tab and the bottom-right toolbar, because each of these uses components that
   * initComponents creates.
   */
  protected BatchViewerForm() {
    getContentPane().setBackground(Color.WHITE);
    setBackground(Color.WHITE);
    // Close requests do nothing by themselves. The window listener added in initComponents passes
    // them to thisWindowClosing, which alone decides whether the frame hides or is disposed.
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    // Must run before the rest of this constructor, because it creates textFieldPages and
    // tabbedPane and sets the content pane's MigLayout. Without it the code below would throw
    // NullPointerException, or would add a cell constraint to the content pane's default layout,
    // which rejects such constraints.
    initComponents();

    // Integer-only display format. With zero fraction digits a value of 12.7 shows as 13 under the
    // default rounding. Grouping follows the default locale, so 1234 can appear as 1,234 or 1.234.
    NumberFormat num = NumberFormat.getNumberInstance();
    num.setMaximumFractionDigits(0);
    num.setMinimumFractionDigits(0);

    // Display formatter for the page field. A String value is parsed to an int first, because the
    // number format can only format numbers and throws on a String.
    JFormattedTextField.AbstractFormatter displayFormatter = new NumberFormatter(num) {
      private static final long serialVersionUID = 1L;

      @Override
      public String valueToString(Object value) {
        String val = null;
        try {
          // Worked cases: "12" parses to 12 and is shown as "12". "abc" or "12.5" makes parseInt
          // throw, and the catch below turns the result into "1".
          if (value instanceof String) {
            int lng = Integer.parseInt((String) value);
            val = super.valueToString(lng);
          } else
            val = super.valueToString(value);
        } catch (Exception e) {
          // Any failure, whether from parsing or from the number format, shows "1" in the field
          // instead of passing the exception on to Swing.
          val = "1";
        }
        return val;
      }
    };

    // Only used in the null-value slot of the factory below, that is, when the field's value is
    // null.
    JFormattedTextField.AbstractFormatter defaultFormatter = new DefaultFormatter();

    // The argument order is default, display, edit and null formatter. The number formatter fills
    // the first three roles, so the field shows the same integer text whether or not it has focus.
    DefaultFormatterFactory factory = new DefaultFormatterFactory(
        displayFormatter, displayFormatter, displayFormatter,
        defaultFormatter);

    // Installed after initComponents has put the bundle text into the field. From here on the
    // factory controls how values are turned into text and parsed back.
    textFieldPages.setFormatterFactory(factory);

    // The preview tab becomes the third tab because tabbedPane already holds two. labelThumbSize
    // and cbThumbSize are created here rather than in initComponents.
    panelThumb = new JPanel();
    panelThumb.setBackground(Color.WHITE);
    tabbedPane.addTab("Vorschau", null, panelThumb, null);
    labelThumbSize = new JLabel();
    cbThumbSize = new JComboBox();
    panelThumb.setBorder(null);
    // Column 0 holds the labels. Columns 1 and 2 are at least 70 pixels wide and grow. Each combo
    // box spans both of them through "cell 1 0 2 1", meaning column 1, row 0, two columns wide and
    // one row high.
    panelThumb.setLayout(new MigLayout("", "[][70px:n,grow][70px:n,grow]",
        "[][][][]"));
    labelThumbSize.setText(BUNDLE.getString("BatchViewerForm.labelThumbSize.text")); // i18n
    panelThumb.add(labelThumbSize, "cell 0 0,growx,aligny center");
    // cbThumbSize is added empty. Its handler can be called as soon as the subclass adds items,
    // because adding the first item to an empty combo box selects that item.
    cbThumbSize.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        cbSizeItemStateChanged(e);
      }
    });
    panelThumb.add(cbThumbSize, "cell 1 0 2 1,growx,aligny top");

    lblThumbQuality = new JLabel();
    lblThumbQuality.setText(BUNDLE.getString("BatchViewerForm.lblThumbQuality.text")); // i18n
    panelThumb.add(lblThumbQuality, "cell 0 1,alignx left,aligny center");

    cbThumbQuality = new JComboBox();
    cbThumbQuality.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        cbThumbQualityItemStateChanged(e);
      }
    });
    panelThumb.add(cbThumbQuality, "cell 1 1 2 1,growx,aligny top");

    lblAnzeige = new JLabel(BUNDLE.getString("BatchViewerForm.lblAnzeige.text")); // i18n
    panelThumb.add(lblAnzeige, "cell 0 2");

    rdbtnVertikal = new JRadioButton(BUNDLE.getString("BatchViewerForm.rdbtnVertikal.text")); // i18n
    rdbtnVertikal.setBackground(Color.WHITE);
    // Switching between the two layout buttons sends DESELECTED to the old button's handler and
    // SELECTED to the new one's, so both handlers run for a single change.
    rdbtnVertikal.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        rdbtnVertikalItemStateChanged(e);
      }
    });

    rdbtnHorizontal = new JRadioButton(BUNDLE.getString("BatchViewerForm.rdbtnHorizontal.text")); // i18n
    rdbtnHorizontal.setBackground(Color.WHITE);
    // Selected before its listener is attached, so the starting horizontal choice never reaches
    // rdbtnHorizontalItemStateChanged. The subclass learns that state only by reading the button.
    rdbtnHorizontal.setSelected(true);
    rdbtnHorizontal.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        rdbtnHorizontalItemStateChanged(e);
      }
    });
    buttonGroup.add(rdbtnHorizontal);
    panelThumb.add(rdbtnHorizontal, "cell 1 2");

    buttonGroup.add(rdbtnVertikal);
    panelThumb.add(rdbtnVertikal, "cell 2 2");

    // Non-floating toolbar placed in cell 1 2 of the content pane, at the right end of the bottom
    // row beside the info toolbar in cell 0 2. It holds a caption label and labelQueue, which the
    // subclass can update.
    JToolBar toolBar1 = new JToolBar();
    toolBar1.setBackground(Color.WHITE);
    toolBar1.setFloatable(false);
    getContentPane().add(toolBar1, "cell 1 2,alignx right");

    lblNochZuVerarbeitende = new JLabel(BUNDLE.getString("BatchViewerForm.lblNochZuVerarbeitende.text")); // i18n
    toolBar1.add(lblNochZuVerarbeitende);

    labelQueue = new JLabel(BUNDLE.getString("BatchViewerForm.labelQueue.text")); // i18n
    toolBar1.add(labelQueue);

  }

  /**
   * Receives every item event of cbThumbSize. A change of selection produces one DESELECTED and
   * one SELECTED event, so this is called twice per change.
   */
  protected abstract void cbSizeItemStateChanged(ItemEvent e);

  /**
   * Like cbSizeItemStateChanged, this is called for both the deselected old item and the selected
   * new item of cbThumbQuality.
   */
  protected abstract void cbThumbQualityItemStateChanged(ItemEvent e);

  /**
   * Gives outside code access to the scanner label at the end of the bottom info toolbar, for
   * example to change its text.
   */
  public JLabel getLabelScanner() {
    return labelScanner;
  }

  /**
   * Creates the menus, the top panel with its buttons, option panels and tabs, the split pane and
   * the info toolbar, and sets the content pane's MigLayout. It ends by sizing the frame and
   * positioning it.
   */
  private void initComponents() {
    // Lets the look and feel paint the bar first and then paints over it in white. The fill stops
    // one pixel short in width and height, so the last column and row of pixels keep the
    // look-and-feel painting.
    final JMenuBar menuBar = new JMenuBar() {
      @Override
      protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2d = (Graphics2D) g;
        g2d.setColor(Color.WHITE);
        g2d.fillRect(0, 0, this.getWidth() - 1, this.getHeight() - 1);
      }
    };
    menuBar.setBackground(Color.WHITE);
    menuFile2 = new JMenu();
    menuItemOpen = new JMenuItem();
    menuItemSave = new JMenuItem();
    menuItemSaveAs = new JMenuItem();
    menuItemQuit = new JMenuItem();
    menuProps = new JMenu();
    menuItemQuasara = new JMenuItem();
    menuItemSAP = new JMenuItem();
    menuItemExtern = new JMenuItem();
    menuBatch = new JMenu();
    menuItemCommitBatch = new JMenuItem();
    // F8 fires the commit menu item through its accelerator even while the menu is closed, as long
    // as the frame has focus.
    menuItemCommitBatch.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0));
    menuItemDeleteBatch = new JMenuItem();
    menuSettings = new JMenu();
    menuItemScanner = new JMenuItem();
    menuItemPosition = new JMenuItem();
    menuItemBarcode = new JMenuItem();
    // A JPanel, not a JToolBar. It gets a MigLayout further down and forms row 0 of the content
    // pane.
    JPanel toolBar = new JPanel();
    toolBar.setBackground(Color.WHITE);
    buttonLoad = new JButton();
    splitPane = new JSplitPane();
    splitPane.setBackground(Color.WHITE);
    // Thin two-pixel divider. Continuous layout re-lays out both sides while the divider is being
    // dragged, rather than only when it is released.
    splitPane.setDividerSize(2);
    splitPane.setContinuousLayout(true);
    scrollPaneTree = new JScrollPane();
    listDocuments = new JList<Object>();
    listDocuments.addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        listDocumentsKeyPressed(e);
      }
    });
    scrollPaneDocs = new JScrollPane();
    JToolBar toolBarInfo = new JToolBar();
    toolBarInfo.setBackground(Color.WHITE);
    labelInfo = new JLabel();
    labelInfo2 = new JLabel();
    labelInfo3 = new JLabel();
    labelScanner = new JLabel();
    labelScanner.setText(BUNDLE.getString("BatchViewerForm.labelScanner.text_2")); // i18n

//======== this ========
    try {
      // If building the versioned title throws any Exception, the title falls back to the bundle
      // text alone. The fallback lookup itself can still throw for a missing key.
      setTitle(BUNDLE.getString("BatchViewerForm.this.title") + " " + Main.SCAN_VERSION);
    } catch (Exception e1) {
      setTitle(BUNDLE.getString("BatchViewerForm.this.title"));
    }
    // With a null icon image the frame uses the platform's default window icon.
    setIconImage(null);
    // The only path for a close request. Because of DO_NOTHING_ON_CLOSE, the frame stays open
    // unless thisWindowClosing hides or disposes it.
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        thisWindowClosing(e);
      }
    });
    Container contentPane = getContentPane();

//======== menuFile2 ========
    {
      menuFile2.setText(BUNDLE.getString("BatchViewerForm.menuFile2.text")); // i18n

      //---- menuItemOpen ----
      menuItemOpen.setText(BUNDLE.getString("BatchViewerForm.menuItemOpen.text")); // i18n
      // Icons load from the classpath root. getResource returns null for a missing file and the
      // ImageIcon constructor then throws, so every icon path named in this method has to be
      // packaged or the frame cannot be built.
      menuItemOpen.setIcon(new ImageIcon(getClass().getResource("/Icons_24/open.png")));
      menuItemOpen.setToolTipText(BUNDLE.getString("BatchViewerForm.menuItemOpen.toolTipText")); // i18n
      menuItemOpen.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          menuItemOpenActionPerformed(e);
        }
      });
      menuFile2.add(menuItemOpen);

      //---- menuItemSave ----
      menuItemSave.setText(BUNDLE.getString("BatchViewerForm.menuItemSave.text")); // i18n
      menuItemSave.setIcon(new ImageIcon(getClass().getResource("/Icons_24/save_edit.png")));
      menuItemSave.setToolTipText(BUNDLE.getString("BatchViewerForm.menuItemSave.toolTipText")); // i18n
      menuItemSave.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          menuItemSaveActionPerformed(e);
        }
      });
      menuFile2.add(menuItemSave);

      //---- menuItemSaveAs ----
      menuItemSaveAs.setText(BUNDLE.getString("BatchViewerForm.menuItemSaveAs.text")); // i18n
      menuItemSaveAs.setIcon(new ImageIcon(getClass().getResource("/Icons_24/saveas_edit.png")));
      menuItemSaveAs.setToolTipText(BUNDLE.getString("BatchViewerForm.menuItemSaveAs.toolTipText")); // i18n
      menuItemSaveAs.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          menuItemSaveAsActionPerformed(e);
        }
      });
      menuFile2.add(menuItemSaveAs);

      // This menu item and buttonImport share the handler mntmImportActionPerformed, so both
      // trigger the same action.
      mntmImport = new JMenuItem(BUNDLE.getString("BatchViewerForm.mntmImport.text")); // i18n
      mntmImport.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          mntmImportActionPerformed(e);
        }
      });
      // A path starting with a slash is absolute for both BatchViewerForm.class and getClass().
      // The only difference is that getClass() looks it up through the runtime subclass's class
      // loader.
      mntmImport.setIcon(new ImageIcon(BatchViewerForm.class.getResource("/Icons_24/import.png")));
      menuFile2.add(mntmImport);
      // The separator keeps the quit item apart from the open, save, save-as and import items
      // above it.
      menuFile2.addSeparator();

      //---- menuItemQuit ----
      menuItemQuit.setText(BUNDLE.getString("BatchViewerForm.menuItemQuit.text")); // i18n
      menuItemQuit.setIcon(new ImageIcon(getClass().getResource("/Icons_24/exit.png")));
      menuItemQuit.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          menuItemQuitActionPerformed(e);
        }
      });
      menuFile2.add(menuItemQuit);
    }
    menuBar.add(menuFile2);

    //======== menuProps ========
    {
      menuProps.setText(BUNDLE.getString("BatchViewerForm.menuProps.text")); // i18n

      //---- menuItemQuasara ----
      menuItemQuasara.setText(BUNDLE.getString("BatchViewerForm.menuItemQuasara.text")); // i18n
      menuItemQuasara.setToolTipText(BUNDLE.getString("BatchViewerForm.menuItemQuasara.toolTipText")); // i18n
      menuItemQuasara.setIcon(new ImageIcon(getClass().getResource("/Icons_24/quasara.png")));
      menuItemQuasara.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          menuItemQuasaraActionPerformed(e);
        }
      });
      menuProps.add(menuItemQuasara);

      //---- menuItemSAP ----
      menuItemSAP.setText(BUNDLE.getString("BatchViewerForm.menuItemSAP.text")); // i18n
      menuItemSAP.setIcon(new ImageIcon(getClass().getResource("/Icons_24/sap.png")));
      menuItemSAP.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          menuItemSAPActionPerformed(e);
        }
      });
      menuProps.add(menuItemSAP);

      //---- menuItemExtern ----
      menuItemExtern.setText(BUNDLE.getString("BatchViewerForm.menuItemExtern.text")); // i18n
      menuItemExtern.setIcon(new ImageIcon(BatchViewerForm.class.getResource("/Icons_24/extern.png")));
      menuItemExtern.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          menuItemExternActionPerformed(e);
        }
      });
      menuProps.add(menuItemExtern);

      mntmIndex = new JMenuItem(BUNDLE.getString("BatchViewerForm.mntmIndex.text")); // i18n
      mntmIndex.setIcon(new ImageIcon(BatchViewerForm.class.getResource("/Icons_24/properties.png")));
      mntmIndex.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          mntmIndexActionPerformed(e);
        }
      });
      menuProps.add(mntmIndex);

      mntmImexport = new JMenuItem(BUNDLE.getString("BatchViewerForm.mntmImexport.text")); // i18n
      mntmImexport.setIcon(new ImageIcon(BatchViewerForm.class.getResource("/Icons_24/imexport.png")));
      mntmImexport.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          mntmImexportActionPerformed(e);
        }
      });
      menuProps.add(mntmImexport);

      mntmLabel = new JMenuItem(BUNDLE.getString("BatchViewerForm.mntmLabel.text")); // i18n
      mntmLabel.setIcon(new ImageIcon(BatchViewerForm.class.getResource("/Icons_24/label.png")));
      mntmLabel.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          mntmLabelActionPerformed(e);
        }
      });
      menuProps.add(mntmLabel);

    }
    menuBar.add(menuProps);

    //======== menuBatch ========
    {
      menuBatch.setText(BUNDLE.getString("BatchViewerForm.menuBatch.text")); // i18n

      //---- menuItemCommitBatch ----
      menuItemCommitBatch.setText(BUNDLE.getString("BatchViewerForm.menuItemCommitBatch.text")); // i18n
      menuItemCommitBatch.setIcon(new ImageIcon(BatchViewerForm.class.getResource("/Icons_24/stapel_good.png")));
      menuItemCommitBatch.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          menuItemCommitBatchActionPerformed(e);
        }
      });
      menuBatch.add(menuItemCommitBatch);

      //---- menuItemDeleteBatch ----
      menuItemDeleteBatch.setText(BUNDLE.getString("BatchViewerForm.menuItemDeleteBatch.text")); // i18n
      menuItemDeleteBatch.setIcon(new ImageIcon(BatchViewerForm.class.getResource("/Icons_24/stapel_bad.png")));
      menuItemDeleteBatch.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          menuItemDeleteBatchActionPerformed(e);
        }
      });
      menuBatch.add(menuItemDeleteBatch);
    }
    menuBar.add(menuBatch);

    // Created outside the braced block but still added to menuBatch after the commit and delete
    // items. The batch menu therefore reads commit, delete, export, import, mntmDeckblattDrucken.
    menuItemExportBatch = new JMenuItem();
    menuItemExportBatch.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        menuItemExportBatchActionPerformed(e);
      }
    });
    menuItemExportBatch.setText(BUNDLE.getString("BatchViewerForm.menuItemExportBatch.text")); // i18n
    menuItemExportBatch.setIcon(new ImageIcon(BatchViewerForm.class.getResource("/Icons_24/stapel_export.png")));
    menuBatch.add(menuItemExportBatch);

    menuItemImportBatch = new JMenuItem();
    menuItemImportBatch.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        menuItemImportBatchActionPerformed(e);
      }
    });
    menuItemImportBatch.setText(BUNDLE.getString("BatchViewerForm.menuItemImportBatch.text")); // i18n
    menuItemImportBatch.setIcon(new ImageIcon(BatchViewerForm.class.getResource("/Icons_24/stapel_import.png")));
    menuBatch.add(menuItemImportBatch);

    mntmDeckblattDrucken = new JMenuItem(BUNDLE.getString("BatchViewerForm.mntmDeckblattDrucken.text")); // i18n
    mntmDeckblattDrucken.setIcon(new ImageIcon(getClass().getResource("/Icons_24/print_edit.png")));
    mntmDeckblattDrucken.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        mntmDeckblattDruckenActionPerformed(e);
      }
    });
    menuBatch.add(mntmDeckblattDrucken);

    //======== menuSettings ========
    {
      menuSettings.setText(BUNDLE.getString("BatchViewerForm.menuSettings.text")); // i18n

      //---- menuItemScanner ----
      menuItemScanner.setText(BUNDLE.getString("BatchViewerForm.menuItemScanner.text")); // i18n
      menuItemScanner.setIcon(new ImageIcon(getClass().getResource("/Icons_24/scanner_sendto.png")));
      menuItemScanner.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          menuItemScannerActionPerformed(e);
        }
      });
      menuSettings.add(menuItemScanner);

      //---- menuItemPosition ----
      menuItemPosition.setText(BUNDLE.getString("BatchViewerForm.menuItemPosition.text")); // i18n
      menuItemPosition.setIcon(new ImageIcon(getClass().getResource("/Icons_24/save_pos.png")));
      menuItemPosition.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          menuItemPositionActionPerformed(e);
        }
      });
      menuSettings.add(menuItemPosition);

      //---- menuItemBarcode ----
      menuItemBarcode.setText(BUNDLE.getString("BatchViewerForm.menuItemBarcode.text")); // i18n
      menuItemBarcode.setIcon(new ImageIcon(getClass().getResource("/Icons_24/barcode.png")));
      menuItemBarcode.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          menuItemBarcodeActionPerformed(e);
        }
      });
      menuSettings.add(menuItemBarcode);
    }
    menuBar.add(menuSettings);

    // Created here but added after mntmBarcodeRegio. The settings menu ends scanner, position,
    // barcode, mntmBarcodeRegio, preview.
    JMenuItem mntmPreview = new JMenuItem(BUNDLE.getString("BatchViewerForm.mntmVorschau.text")); // i18n
    mntmPreview.setIcon(new ImageIcon(getClass().getResource("/Icons_24/view.png")));
    mntmPreview.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        mntmPreviewActionPerformed(e);
      }
    });

    JMenuItem mntmBarcodeRegio = new JMenuItem(BUNDLE.getString("BatchViewerForm.mntmBarcode.text")); // i18n
    mntmBarcodeRegio.setIcon(new ImageIcon(getClass().getResource("/Icons_24/barcode.png")));
    mntmBarcodeRegio.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        mntmBarcodeRegioActionPerformed(e);
      }
    });
    menuSettings.add(mntmBarcodeRegio);
    menuSettings.add(mntmPreview);
    // Set before menuInfo is added. Menus added afterwards still appear, because the frame keeps
    // this same JMenuBar object.
    setJMenuBar(menuBar);

    menuInfo = new JMenu(BUNDLE.getString("BatchViewerForm.menuInfo.text")); // i18n
    menuBar.add(menuInfo);

    //---- menuItemHelp ----
    menuItemHelp = new JMenuItem();
    // The help and info texts come from QuasaraLocale with DesktopForm keys, not from this class's
    // BUNDLE.
    menuItemHelp.setText(QuasaraLocale.getString("DesktopForm.menuItemHelp.text")); // i18n
    menuItemHelp.setIcon(new ImageIcon(getClass().getResource("/Icons_24/help.png")));
    menuItemHelp.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        menuItemHelpActionPerformed(e);
      }
    });
    menuInfo.add(menuItemHelp);

    JMenuItem menuItem = new JMenuItem(QuasaraLocale.getString("DesktopForm.menuItemInfo.text")); // i18n
    menuItem.setIcon(new ImageIcon(getClass().getResource("/Icons_24/Inform.png")));
    // The only listener in this class that does its own work instead of forwarding to an abstract
    // handler. It builds and shows the About window.
    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Runs after the current event has been fully processed, so the dialog is created outside
        // the menu's action callback.
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            // Inside the Runnable, getOwner() resolves to this frame's owner. A top-level JFrame
            // has none, so this passes null, not the frame itself.
            About about = new About(getOwner());
            try {
              String version = Main.SCAN_VERSION;
              String build = Main.SCAN_BUILD;

              about.setVersion(version);
              about.setBuild(build);
            } catch (Exception e) {
              // On failure the stack trace frames are joined with ScanSettings.LS and shown in an
              // error dialog with the message last. The About window is still shown afterwards
              // with whatever version fields it already holds.
              StackTraceElement[] trace = e.getStackTrace();
              StringBuilder sb = new StringBuilder();
              for (int i = 0; i < trace.length; i++)
                sb.append(trace[i]).append(ScanSettings.LS);
              String string = "Error" + ScanSettings.LS + sb + ScanSettings.LS + e.getMessage();
              ScanDialogs.showExceptionMsg(BatchViewerForm.this,
                  QuasaraLocale.getString("DE#150.readVersion"), string);
            }
            about.setVisible(true);
          }
        });
      }
    });
    menuInfo.add(menuItem);

//======== toolBar ========
    {

      //---- buttonLoad ----
      buttonLoad.setIcon(new ImageIcon(getClass().getResource("/Icons_32/open.png")));
      buttonLoad.setToolTipText(BUNDLE.getString("BatchViewerForm.buttonLoad.toolTipText")); // i18n
      buttonLoad.setHideActionText(true);
      buttonLoad.setOpaque(false);
      buttonLoad.setContentAreaFilled(false);
      // Minimum, preferred and maximum sizes are all 42 by 42, which pins the button's size. Every
      // icon button in this panel uses the same three settings.
      buttonLoad.setMaximumSize(new Dimension(42, 42));
      buttonLoad.setMinimumSize(new Dimension(42, 42));
      buttonLoad.setPreferredSize(new Dimension(42, 42));
      buttonLoad.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          buttonLoadActionPerformed(e);
        }
      });

      // Zero bottom inset. Eleven columns: 0 to 2, a 20-pixel gap, 3 to 6, another gap, 7 to 9,
      // another gap, then column 10 for the tabs. Row 1 is capped at 100 pixels.
      toolBar.setLayout(new MigLayout("insets n n 0 n", "[][][]20[][][][]20[][][]20[]", "[][::100px]"));
      toolBar.add(buttonLoad, "cell 0 0,alignx left,aligny top");

      //---- buttonDeleteBatch ----
      buttonDeleteBatch = new JButton();
      buttonDeleteBatch.setHideActionText(true);
      buttonDeleteBatch.setOpaque(false);
      buttonDeleteBatch.setContentAreaFilled(false);
      buttonDeleteBatch.setIcon(new ImageIcon(BatchViewerForm.class.getResource("/Icons_32/stapel_bad.png")));
      buttonDeleteBatch.setToolTipText(BUNDLE.getString("BatchViewerForm.buttonDeleteBatch.toolTipText")); // i18n
      buttonDeleteBatch.setMaximumSize(new Dimension(42, 42));
      buttonDeleteBatch.setMinimumSize(new Dimension(42, 42));
      buttonDeleteBatch.setPreferredSize(new Dimension(42, 42));
      buttonDeleteBatch.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          buttonDeleteBatchActionPerformed(e);
        }
      });

      //---- buttonSave ----
      buttonSave = new JButton();
      buttonSave.setHideActionText(true);
      buttonSave.setOpaque(false);
      buttonSave.setContentAreaFilled(false);
      buttonSave.setIcon(new ImageIcon(getClass().getResource("/Icons_32/save_edit.png")));
      buttonSave.setToolTipText(BUNDLE.getString("BatchViewerForm.buttonSave.toolTipText")); // i18n
      buttonSave.setMaximumSize(new Dimension(42, 42));
      buttonSave.setMinimumSize(new Dimension(42, 42));
      buttonSave.setPreferredSize(new Dimension(42, 42));
      buttonSave.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          buttonSaveActionPerformed(e);
        }
      });
      toolBar.add(buttonSave, "cell 1 0,alignx left,aligny top");

      buttonImport = new JButton();
      buttonImport.setHideActionText(true);
      buttonImport.setOpaque(false);
      buttonImport.setContentAreaFilled(false);
      buttonImport.setIcon(new ImageIcon(getClass().getResource("/Icons_32/import.png")));
      buttonImport.setToolTipText("Import");
      buttonImport.setMaximumSize(new Dimension(42, 42));
      buttonImport.setMinimumSize(new Dimension(42, 42));
      buttonImport.setPreferredSize(new Dimension(42, 42));
      buttonImport.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          mntmImportActionPerformed(e);
        }
      });
      toolBar.add(buttonImport, "cell 2 0,alignx left,aligny top");
      // buttonDeleteBatch was created before buttonSave but lands in column 3. MigLayout places
      // components by their cell constraint, not by the order of the add calls.
      toolBar.add(buttonDeleteBatch, "cell 3 0,alignx left,aligny top");

      //---- buttonStart ----
      buttonStart = new JButton();
      buttonStart.setHideActionText(true);
      buttonStart.setOpaque(false);
      buttonStart.setContentAreaFilled(false);
      buttonStart.setIcon(new ImageIcon(BatchViewerForm.class.getResource("/Icons_32/start.png")));
      buttonStart.setMaximumSize(new Dimension(42, 42));
      buttonStart.setMinimumSize(new Dimension(42, 42));
      buttonStart.setPreferredSize(new Dimension(42, 42));
      buttonStart.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          buttonStartActionPerformed(e);
        }
      });

      //---- buttonCommitBatch ----
      buttonCommitBatch = new JButton();
      buttonCommitBatch.setHideActionText(true);
      buttonCommitBatch.setOpaque(false);
      buttonCommitBatch.setContentAreaFilled(false);
      buttonCommitBatch.setIcon(new ImageIcon(BatchViewerForm.class.getResource("/Icons_32/stapel_good.png")));
      buttonCommitBatch.setToolTipText(BUNDLE.getString("BatchViewerForm.buttonCommitBatch.toolTipText")); // i18n
      buttonCommitBatch.setMaximumSize(new Dimension(42, 42));
      buttonCommitBatch.setMinimumSize(new Dimension(42, 42));
      buttonCommitBatch.setPreferredSize(new Dimension(42, 42));
      buttonCommitBatch.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          buttonCommitBatchActionPerformed(e);
        }
      });
      toolBar.add(buttonCommitBatch, "cell 4 0,alignx left,aligny top");

      buttonExportBatch = new JButton();
      buttonExportBatch.setHideActionText(true);
      buttonExportBatch.setOpaque(false);
      buttonExportBatch.setContentAreaFilled(false);
      buttonExportBatch.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          buttonExportBatchActionPerformed(e);
        }
      });
      buttonExportBatch.setPreferredSize(new Dimension(42, 42));
      buttonExportBatch.setMinimumSize(new Dimension(42, 42));
      buttonExportBatch.setMaximumSize(new Dimension(42, 42));
      buttonExportBatch.setIcon(new ImageIcon(BatchViewerForm.class.getResource("/Icons_32/stapel_export.png")));
      buttonExportBatch.setToolTipText(BUNDLE.getString("BatchViewerForm.buttonExportBatch.toolTipText")); // i18n
      toolBar.add(buttonExportBatch, "cell 5 0");

      buttonImportBatch = new JButton();
      buttonImportBatch.setHideActionText(true);
      buttonImportBatch.setOpaque(false);
      buttonImportBatch.setContentAreaFilled(false);
      buttonImportBatch.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          buttonImportBatchActionPerformed(e);
        }
      });
      buttonImportBatch.setPreferredSize(new Dimension(42, 42));
      buttonImportBatch.setMinimumSize(new Dimension(42, 42));
      buttonImportBatch.setMaximumSize(new Dimension(42, 42));
      buttonImportBatch.setIcon(new ImageIcon(BatchViewerForm.class.getResource("/Icons_32/stapel_import.png")));
      buttonImportBatch.setToolTipText(BUNDLE.getString("BatchViewerForm.buttonImportBatch.toolTipText")); // i18n
      toolBar.add(buttonImportBatch, "cell 6 0");
      // The start button sits in column 7, right after the second 20-pixel gap, next to the batch
      // buttons in columns 3 to 6.
      toolBar.add(buttonStart, "cell 7 0,alignx center,growy");

      // Options panel spanning columns 4 to 7 of row 1 ("cell 4 1 4 1"). The source radio buttons
      // and the infinity check box go in column 0. The slider and its two labels go in columns 1
      // and 2.
      JPanel panel1 = new JPanel();
      panel1.setBackground(Color.WHITE);
      toolBar.add(panel1, "cell 4 1 4 1,grow");
      panel1.setLayout(new MigLayout("", "[][grow][grow]", "[][][][]"));

      lblPause = new JLabel();
      panel1.add(lblPause, "cell 1 1,alignx center");
      lblPause.setText(BUNDLE.getString("BatchViewerForm.lblPause.text")); // i18n

      labelSliderInfinity = new JLabel();
      panel1.add(labelSliderInfinity, "cell 2 1");
      labelSliderInfinity.setText(BUNDLE.getString("BatchViewerForm.labelSliderInfinity.text"));

      //---- radioButtonFlatbed ----
      radioButtonFlatbed = new JRadioButton();
      panel1.add(radioButtonFlatbed, "cell 0 1");
      radioButtonFlatbed.setBackground(Color.WHITE);
      radioButtonFlatbed.setText(BUNDLE.getString("BatchViewerForm.radioButtonFlatbed.text")); // i18n
      // Selected before its listener is attached, so the starting flatbed choice does not call
      // radioButtonFlatbedItemStateChanged.
      radioButtonFlatbed.setSelected(true);
      radioButtonFlatbed.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          radioButtonFlatbedItemStateChanged(e);
        }
      });

      // A local variable, but the group stays alive through the button models that refer to it.
      // That keeps flatbed and feeder mutually exclusive.
      ButtonGroup buttonGroupFeeder = new ButtonGroup();
      buttonGroupFeeder.add(radioButtonFlatbed);
      sliderInfinity = new JSlider();
      panel1.add(sliderInfinity, "cell 1 2 2 3,alignx center,aligny center");
      sliderInfinity.setBackground(Color.WHITE);
      sliderInfinity.setOrientation(SwingConstants.VERTICAL);
      // The default slider range is 0 to 100 with value 50. Lowering the maximum to 5 makes the
      // model clamp the value to 5 as well, so the vertical slider starts at its top.
      sliderInfinity.setMaximum(5);
      sliderInfinity.setMinorTickSpacing(1);
      sliderInfinity.setPaintTicks(true);
      // With a minor tick every 1 and snapping on, the knob can rest only on 0, 1, 2, 3, 4 or 5.
      sliderInfinity.setSnapToTicks(true);
      // Called again and again while the knob is dragged, not only on release. The slider's
      // getValueIsAdjusting tells drag steps apart from the final value.
      sliderInfinity.addChangeListener(new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
          sliderInfinityStateChanged(e);
        }
      });

      //---- radioButtonFeeder ----
      radioButtonFeeder = new JRadioButton();
      panel1.add(radioButtonFeeder, "cell 0 2");
      radioButtonFeeder.setBackground(Color.WHITE);
      radioButtonFeeder.setText(BUNDLE.getString("BatchViewerForm.radioButtonFeeder.text")); // i18n
      radioButtonFeeder.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          radioButtonFeederItemStateChanged(e);
        }
      });
      buttonGroupFeeder.add(radioButtonFeeder);

      //---- checkBoxInfinity ----
      checkBoxInfinity = new JCheckBox();
      panel1.add(checkBoxInfinity, "cell 0 3,aligny top");
      checkBoxInfinity.setBackground(Color.WHITE);
      checkBoxInfinity.setText(BUNDLE.getString("BatchViewerForm.checkBoxInfinity.text")); // i18n
      checkBoxInfinity.setVerticalAlignment(SwingConstants.BOTTOM);
      checkBoxInfinity.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          checkBoxInfinityItemStateChanged(e);
        }
      });

      // Left options panel spanning columns 0 to 3 and rows 1 to 4 ("cell 0 1 4 4"). Its three
      // stacked check boxes have no listeners, so the subclass has to read their state when it
      // needs it.
      JPanel panel = new JPanel();
      panel.setBackground(Color.WHITE);
      toolBar.add(panel, "cell 0 1 4 4,grow");
      panel.setLayout(new MigLayout("", "[]", "[][][]"));

      //---- checkBoxTwainGui ----
      checkBoxTwainGui = new JCheckBox();
      panel.add(checkBoxTwainGui, "cell 0 0");
      checkBoxTwainGui.setBackground(Color.WHITE);
      checkBoxTwainGui.setText(BUNDLE.getString("BatchViewerForm.checkBoxTwainGui.text")); // i18n

      //---- checkBoxReco ----
      checkBoxReco = new JCheckBox();
      panel.add(checkBoxReco, "flowy,cell 0 1");
      checkBoxReco.setBackground(Color.WHITE);
      checkBoxReco.setText(BUNDLE.getString("BatchViewerForm.checkBoxReco.text")); // i18n

      //---- checkBoxDuplex ----
      checkBoxDuplex = new JCheckBox();
      panel.add(checkBoxDuplex, "cell 0 2");
      checkBoxDuplex.setBackground(Color.WHITE);
      checkBoxDuplex.setText(BUNDLE.getString("BatchViewerForm.checkBoxDuplex.text")); // i18n

      tabbedPane = new JTabbedPane(JTabbedPane.TOP);
      // Placed in the last column ("cell 10 0 1 6"), spanning six rows, so it stands to the right
      // of the buttons and the option panels.
      toolBar.add(tabbedPane, "cell 10 0 1 6,grow");

      panelSeparate = new JPanel();
      panelSeparate.setBackground(Color.WHITE);
      tabbedPane.addTab("Trennung", null, panelSeparate, null);

      //---- radioButtonSepNo ----
      radioButtonSepNo = new JRadioButton();
      radioButtonSepNo.setBackground(Color.WHITE);
      buttonGroupSplitting.add(radioButtonSepNo);

      //---- radioButtonSepBarcode ----
      radioButtonSepBarcode = new JRadioButton();
      radioButtonSepBarcode.setBackground(Color.WHITE);
      radioButtonSepBarcode.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          radioButtonSepBarcodeItemStateChanged(e);
        }
      });
      buttonGroupSplitting.add(radioButtonSepBarcode);

      //---- radioButtonSepCount ----
      radioButtonSepCount = new JRadioButton();
      radioButtonSepCount.setBackground(Color.WHITE);
      buttonGroupSplitting.add(radioButtonSepCount);

      //---- textFieldPages ----
      textFieldPages = new JFormattedTextField();
      labelPages = new JLabel();
      panelSeparate.setBorder(null);
      // Three columns. The middle one is at least 30 pixels wide for the page field, and
      // chckbxDifferentBarcode spans it and the last one on row 1.
      panelSeparate.setLayout(new MigLayout("", "[][30px:n][]", "[][][]"));
      radioButtonSepNo.setText(BUNDLE.getString("BatchViewerForm.radioButtonSepNo.text")); // i18n
      panelSeparate.add(radioButtonSepNo, "cell 0 0,growx,aligny top");
      radioButtonSepBarcode.setText(BUNDLE.getString("BatchViewerForm.radioButtonSepBarcode.text")); // i18n
      panelSeparate.add(radioButtonSepBarcode, "cell 0 1,alignx left,aligny top");
      radioButtonSepCount.setText(BUNDLE.getString("BatchViewerForm.radioButtonSepCount.text")); // i18n
      radioButtonSepCount.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          radioButtonSepCountItemStateChanged(e);
        }
      });

      // No listener is attached, so its state is only ever read, never reported.
      chckbxDifferentBarcode = new JCheckBox(BUNDLE.getString("BatchViewerForm.chckbxNewCheckBox.text")); // i18n
      chckbxDifferentBarcode.setBackground(Color.WHITE);
      panelSeparate.add(chckbxDifferentBarcode, "cell 1 1 2 1");
      panelSeparate.add(radioButtonSepCount, "cell 0 2,growx,aligny top");
      textFieldPages.setText(BUNDLE.getString("BatchViewerForm.textFieldPages.text")); // i18n
      panelSeparate.add(textFieldPages, "cell 1 2,growx,aligny center");
      labelPages.setText(BUNDLE.getString("BatchViewerForm.labelPages.text")); // i18n
      panelSeparate.add(labelPages, "cell 2 2,alignx left,aligny center");

      panelColor = new JPanel();
      panelColor.setBackground(Color.WHITE);
      tabbedPane.addTab("Qualit\u00e4t", null, panelColor, null);
      label2 = new JLabel();
      comboBoxDpi = new JComboBox();
      label4 = new JLabel();
      label3 = new JLabel();
      comboBoxColor = new JComboBox();
      checkBoxJpeg = new JCheckBox();
      checkBoxJpeg.setBackground(Color.WHITE);
      spinnerJpeg = new JSpinner();
      labelPercent = new JLabel();
      panelColor.setBorder(null);
      // Seven columns. Columns 1, 3 and 5 are 5-pixel spacers. Columns 2 and 4 are at least 45
      // pixels and grow. Labels sit in columns 0 and 6.
      panelColor.setLayout(new MigLayout("", "[][5px][45px:n,grow][5px][45px:n,grow][5px][]", "[][][]"));
      label2.setText(BUNDLE.getString("BatchViewerForm.label2.text")); // i18n
      panelColor.add(label2, "cell 0 0,alignx left,aligny center");
      // The DPI combo box spans columns 2 to 4 and has no listener. The colour combo box below
      // spans columns 2 to 6 and reports to comboBoxColorItemStateChanged.
      panelColor.add(comboBoxDpi, "cell 2 0 3 1,growx,aligny top");
      label4.setText(BUNDLE.getString("BatchViewerForm.label4.text")); // i18n
      panelColor.add(label4, "cell 6 0,growx,aligny center");
      label3.setText(BUNDLE.getString("BatchViewerForm.label3.text")); // i18n
      panelColor.add(label3, "cell 0 1,growx,aligny center");
      comboBoxColor.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          comboBoxColorItemStateChanged(e);
        }
      });
      panelColor.add(comboBoxColor, "cell 2 1 5 1,growx,aligny top");
      checkBoxJpeg.setText(BUNDLE.getString("BatchViewerForm.checkBoxJpeg.text")); // i18n
      // Checked before its listener is attached, so the starting state does not reach
      // checkBoxJpegItemStateChanged.
      checkBoxJpeg.setSelected(true);
      checkBoxJpeg.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          checkBoxJpegItemStateChanged(e);
        }
      });
      panelColor.add(checkBoxJpeg, "cell 0 2 3 1,growx,aligny top");
      // Starts at 85, accepts 0 to 100 and steps by 1. No listener is attached, so the subclass
      // reads its value when it needs it.
      spinnerJpeg.setModel(new SpinnerNumberModel(85, 0, 100, 1));
      panelColor.add(spinnerJpeg, "cell 4 2,alignx left,aligny center");
      labelPercent.setText(BUNDLE.getString("BatchViewerForm.labelPercent.text")); // i18n
      panelColor.add(labelPercent, "cell 6 2,growx,aligny center");
    }
    // No outer insets. Two growing columns. Rows are the top panel, the split pane (which takes
    // all spare height) and the bottom status row shared by toolBarInfo and the constructor's
    // queue toolbar.
    contentPane.setLayout(new MigLayout("insets 0 0 0 0", "[grow][grow]", "[][grow,fill][]"));
    contentPane.add(toolBar, "cell 0 0 2 1,growx,aligny top");

//======== splitPane ========
    {
      // An empty five-pixel margin around the split pane instead of a visible border line.
      splitPane.setBorder(new EmptyBorder(5, 5, 5, 5));

      //======== scrollPaneTree ========
      {

        //---- listDocuments ----
        listDocuments.addListSelectionListener(new ListSelectionListener() {
          public void valueChanged(ListSelectionEvent e) {
            listDocumentsValueChanged(e);
          }
        });
        scrollPaneTree.setViewportView(listDocuments);
      }
      splitPane.setLeftComponent(scrollPaneTree);

      //======== scrollPaneDocs ========
      {
        // Both scroll bars are always shown, so the viewport size stays the same whether or not
        // the document panel overflows.
        scrollPaneDocs.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPaneDocs.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        // Passes panelDocs as it is at this moment. A panel assigned to the field later has to be
        // set as the viewport view again before it is shown.
        scrollPaneDocs.setViewportView(panelDocs);
      }
      splitPane.setRightComponent(scrollPaneDocs);
    }
    contentPane.add(splitPane, "cell 0 1 2 1,grow");

//======== toolBarInfo ========
    {
      toolBarInfo.setFloatable(false);
      labelInfo.setText(BUNDLE.getString("BatchViewerForm.labelInfo.text")); // i18n
      toolBarInfo.add(labelInfo);
      toolBarInfo.addSeparator();
      labelInfo2.setText(BUNDLE.getString("BatchViewerForm.labelInfo2.text")); // i18n
      toolBarInfo.add(labelInfo2);
      toolBarInfo.addSeparator();
      labelInfo3.setText(BUNDLE.getString("BatchViewerForm.labelInfo3.text")); // i18n
      toolBarInfo.add(labelInfo3);
      // Added without a separator before it, so the scanner label follows labelInfo3 directly.
      toolBarInfo.add(labelScanner);
    }
    contentPane.add(toolBarInfo, "cell 0 2,growx,aligny top");
    // Starting size of 935 by 570 pixels. The position is set afterwards so the size is used for
    // centring.
    setSize(935, 570);
    // The owner of a top-level JFrame is null, and a null argument centres the window on the
    // screen.
    setLocationRelativeTo(getOwner());
  }

  protected abstract void buttonLoadActionPerformed(ActionEvent e);

  protected abstract void buttonSaveActionPerformed(ActionEvent e);

  /**
   * Only the toolbar start button in column 7 calls this. No menu item leads here.
   */
  protected abstract void buttonStartActionPerformed(ActionEvent e);

  /**
   * The toolbar commit button has its own handler. The menu item and its F8 accelerator go to
   * menuItemCommitBatchActionPerformed instead, so each path runs whatever its own implementation
   * does.
   */
  protected abstract void buttonCommitBatchActionPerformed(ActionEvent e);

  protected abstract void buttonDeleteBatchActionPerformed(ActionEvent e);

  protected abstract void buttonExportBatchActionPerformed(ActionEvent e);

  protected abstract void buttonImportBatchActionPerformed(ActionEvent e);

  protected abstract void menuItemOpenActionPerformed(ActionEvent e);

  protected abstract void menuItemSaveActionPerformed(ActionEvent e);

  protected abstract void menuItemSaveAsActionPerformed(ActionEvent e);

  protected abstract void menuItemQuitActionPerformed(ActionEvent e);

  protected abstract void menuItemQuasaraActionPerformed(ActionEvent e);

  protected abstract void menuItemSAPActionPerformed(ActionEvent e);

  protected abstract void menuItemExternActionPerformed(ActionEvent e);

  protected abstract void menuItemBeendenActionPerformed(ActionEvent e);

  protected abstract void menuItemBarcodeActionPerformed(ActionEvent e);

  /**
   * Called for every selection change, including intermediate events while the user drags across
   * the list. ListSelectionEvent.getValueIsAdjusting marks those intermediate events.
   */
  protected abstract void listDocumentsValueChanged(ListSelectionEvent e);

  /**
   * Called with DESELECTED when feeder is chosen and with SELECTED when flatbed is chosen again.
   * Switching sources therefore runs this and radioButtonFeederItemStateChanged once each.
   */
  protected abstract void radioButtonFlatbedItemStateChanged(ItemEvent e);

  protected abstract void radioButtonFeederItemStateChanged(ItemEvent e);

  protected abstract void checkBoxInfinityItemStateChanged(ItemEvent e);

  protected abstract void checkBoxJpegItemStateChanged(ItemEvent e);

  protected abstract void comboBoxColorItemStateChanged(ItemEvent e);

  /**
   * Receives every close request, because the frame is set to do nothing on close by itself.
   */
  protected abstract void thisWindowClosing(WindowEvent e);

  protected abstract void menuItemScannerActionPerformed(ActionEvent e);

  protected abstract void menuItemCommitBatchActionPerformed(ActionEvent e);

  protected abstract void menuItemDeleteBatchActionPerformed(ActionEvent e);

  protected abstract void menuItemExportBatchActionPerformed(ActionEvent e);

  protected abstract void menuItemImportBatchActionPerformed(ActionEvent e);

  protected abstract void menuItemPositionActionPerformed(ActionEvent e);

  /**
   * Only receives key presses while listDocuments has the keyboard focus.
   */
  protected abstract void listDocumentsKeyPressed(KeyEvent e);

  /**
   * Fires on both selection and deselection. Choosing radioButtonSepNo or radioButtonSepBarcode
   * after this button delivers a DESELECTED event here.
   */
  protected abstract void radioButtonSepCountItemStateChanged(ItemEvent e);

  protected abstract void radioButtonSepBarcodeItemStateChanged(ItemEvent e);

  protected abstract void menuItemHelpActionPerformed(ActionEvent e);

  /**
   * Receives values from 0 to 5 only, and is called repeatedly during a drag as well as when the
   * slider settles.
   */
  protected abstract void sliderInfinityStateChanged(ChangeEvent e);

  protected abstract void mntmPreviewActionPerformed(ActionEvent e);

  protected abstract void mntmImexportActionPerformed(ActionEvent e);

  protected abstract void mntmLabelActionPerformed(ActionEvent e);

  protected abstract void mntmBarcodeRegioActionPerformed(ActionEvent e);

  /**
   * Called for both SELECTED and DESELECTED. It never runs for the initial horizontal selection,
   * because that is set before the listener is attached.
   */
  protected abstract void rdbtnHorizontalItemStateChanged(ItemEvent e);

  protected abstract void rdbtnVertikalItemStateChanged(ItemEvent e);

  /**
   * Shared by the import menu item and the toolbar import button in column 2.
   */
  protected abstract void mntmImportActionPerformed(ActionEvent e);

  protected abstract void mntmDeckblattDruckenActionPerformed(ActionEvent e);

  protected abstract void mntmIndexActionPerformed(ActionEvent e);
}
