/*
 * Shows one scanned page as a Swing thumbnail and turns mouse and key input into page actions. The
 * full constructor sizes the label from the viewer's zoom and layout. load or loadBuffer then read
 * the file through JAI, scale it to fit and keep it in a SoftReference that paintComponent draws.
 * With preview active, paintComponent draws a greyscale copy and the original side by side or
 * stacked, each with a tick icon; clicks on those icons switch the page's preview value and save
 * it through the batch processor. updatePercent and dispose drop the buffer, so only the page text
 * is painted until a load call rebuilds it.
 */
package quasara.scan.viewer;

import com.sun.media.jai.codec.FileSeekableStream;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.SoftReference;

import javax.imageio.ImageTypeSpecifier;
import javax.media.jai.Interpolation;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;
import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import quasara.scan.viewer.util.BatchPage;
import quasara.scan.viewer.util.GreyscaleOpImage;

/**
 * Representing a page in a document.
 */
public class BatchLabel extends JComponent {

	/**
	 * space for the page count text
	 */
	public static final int LABEL_GAP = 17;

	/**
	 * page height at 100 percent
	 */
	public static final int MHEIGHT = 900;

	/**
	 * page width at 100 percent
	 */
	public static final int MWIDTH = 600;

	/**
	 * Action-map keys binding each keystroke registered in the constructor to its action; each
	 * must differ from the others and from the literal keys "ctrlx" and "ctrlv".
	 */
	private static final String F8 = "F8";

	private static final String R = "r";

	private static final String L = "l";

	private static final String X = "x";

	private static final String PAGE_DOWN = "pageDown";

	private static final String PAGE_UP = "pageUp";

	private static final String N = "n";

	private static final String B = "b";

	private static final String ENTER = "enter";

	private static final String DOWN = "down";

	private static final String UP = "up";

	private static final String RIGHT = "right";

	private static final String LEFT = "left";

	private  static final String DELETE = "delete";

	/**
	 * Values kept in the page's preview field: clicking a tick box writes BW or COLOR, and
	 * clicking a box that is already ticked writes IGNORE, so at most one box shows as ticked.
	 */
	private static final String COLOR = "COLOR";

	private static final String IGNORE = "IGNORE";

	private static final String BW = "BW";

	/**
	 * Prefix for the page number on the label at zoom above 15 percent, and for the tooltip.
	 */
	private static final String SEITE = "Seite ";

	/**
	 * JAI operation name used by both renderScale and renderScaleProgressive.
	 */
	private static final String SCALE = "scale";

	private static final long serialVersionUID = -8258576687559691317L;

	/**
	 * Set only by the full constructor; readImage and getTempImage read from it.
	 */
	private File file;

	/**
	 * Kept as file.toString() at construction.
	 */
	private String fileName;

	/**
	 * Buffer for the page as BufferedImage 
	 */
	private SoftReference<BufferedImage> img;

	
	/**
	 * Zoom as a fraction, for example 50 percent becomes 0.5; it sets the label size and how far
	 * the page text is shortened.
	 */
	private float percent;

	/**
	 * Set by dispose and cleared by load and loadBuffer; while it is true, paintComponent draws
	 * only the page text.
	 */
	private boolean disposed;

	/**
	 * This pages width and height
	 */
	private int pWidth;
	/**
	 * readImage fits the image inside pWidth by pHeight. LABEL_GAP is added to the height in
	 * horizontal layout and to the width in vertical layout.
	 */
	private int pHeight;

	/**
	 * Container for information about the page
	 */
	private BatchPage page;

	/**
	 * border
	 */
	private Color borderColor;

	/**
	 * Shown as the page text; after Delete it is used to find the label that now holds this
	 * position.
	 */
	private int pageNr;

	private BatchViewer viewer;

	private DocumentPanel owner;

	/**
	 * A selected label gets blue borders; a cut label is drawn at 40 percent opacity with red
	 * borders.
	 */
	private boolean selected;

	private boolean cut;

	/**
	 * Multipliers set by checkPreview: the axis along which the second preview copy is placed gets
	 * 2, the other axis gets 1.
	 */
	private int previewWidthValue = 1;

	private int previewHeightValue = 1;
	
    /**
     * Installs the listeners and key bindings only; viewer, owner and page stay unset here, so the
     * handlers work only once the full constructor has called this.
     */
    public BatchLabel() {
        this.borderColor = Color.lightGray;
        // Focus changes only schedule a repaint on the event thread; no focus styling is drawn in
        // paintComponent.
        addFocusListener(new FocusListener() {

            @Override
            public void focusLost(final FocusEvent e) {
            	SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						repaint();
					}
				});
            }

            @Override
            public void focusGained(final FocusEvent e) {
            	SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						repaint();
					}
				});
            }
        });

        // Clicks toggle the preview tick boxes and change the selection; entering and leaving the
        // label switch the border colour.
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
            	// The whole click handling runs later on the event thread, using the event
            	// captured here.
            	SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
		            	// the buffer is empty after a zoom change or once collected: then no ticks are shown
		            	BufferedImage image = img != null ? img.get() : null;
		            	// Ticks are hit-tested only with preview active, Ctrl not held and a
		            	// loaded buffer, because the box positions come from the buffered image's
		            	// size.
		            	if (viewer.getSettings().isPreviewActive() && !e.isControlDown() && image != null) {
		            		int x = e.getX();
		            		int y = e.getY();

		            		// BW box: a 16-pixel square starting 25 pixels in from the first
		            		// copy's right edge, at y 25 to 41; for an image 300 wide, x runs from
		            		// 275 to 291.
		            		if (x >= image.getWidth() - 25 && x <= (image.getWidth() - 25) + 16) {	        			

		            			if (y >= 25 && y <= 41 && page.getPreview() != null && !page.getPreview().isEmpty()) {	
		            				if(page.getPreview().equals(BW)) {
		            					page.setPreview(IGNORE);
		            				} else {
		            					page.setPreview(BW);
		            				}
		            			}		            			
		            		}

		            		// COLOR box: in horizontal layout it lies next to the lower copy, at y
		            		// from imageHeight + LABEL_GAP + 11; for height 450 that gives y 478
		            		// to 494. In vertical layout it sits at the top of the right-hand
		            		// copy, at x from 2 * width + 3 - 25.
		            		if (viewer.isHorizontal()) {
		            			if (x >= image.getWidth() - 25 && x <= (image.getWidth() - 25) + 16) {

		            				int i = image.getHeight() + LABEL_GAP + 3 + 8;
		            				if (y >= i && y <= (i + 16)) {
		            					if(page.getPreview().equals(COLOR)) {
		            						page.setPreview(IGNORE);
		            					} else {
		            						page.setPreview(COLOR);
		            					}
		            				}
		            			}
		            		} else {
		            			if (x >= image.getWidth() + image.getWidth() + 3 - 25 && x <= (image.getWidth() + image.getWidth() + 3 - 25) + 16) {	        			

		            				if (y >= 25 && y <= 41 && page.getPreview() != null && !page.getPreview().isEmpty()) {	
		            					if(page.getPreview().equals(COLOR)) {
		            						page.setPreview(IGNORE);
		            					} else {
		            						page.setPreview(COLOR);
		            					}
		            				}		            			
		            			}
		            		}
		            		// Saves after any click that passes the preview check, even if no box
		            		// was hit; a failure is shown in a dialog.
		            		try {
		            			viewer.getBatchProcessor().save();
		            		} catch (Exception e1) {
		            			ScanDialogs.showExceptionMsg(viewer, "Fehler beim Zugriff auf die Stapeldatei", e1.getMessage());
		            		}
		            		
		            	}

		            	// Ctrl-click adds this label to the selection; a plain click first asks
		            	// the viewer to clear the selection.
		            	setRequestFocusEnabled(true);
		            	requestFocusInWindow();
		            	if (e.isControlDown()) {
		            		setSelected(true);
		            	} else {
		            		removeAllSelect();
		            		setSelected(true);
		            	}
		            	revalidate();
					}
				});
                super.mouseClicked(e);
            }

            @Override
            public void mouseEntered(final MouseEvent e) {
            	SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
		            	// Black marks the hovered label; mouseExited sets lightGray back straight
		            	// away, without invokeLater.
		            	borderColor = Color.black;
		            	repaint();		            	
					}
				});
            }

            @Override
            public void mouseExited(final MouseEvent e) {
                borderColor = Color.lightGray;
                repaint();
            }
        });


        //Accept actions from the keyboard to move the label(s) inside batch panel
        //if it has the focus
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0),
        		DELETE);
        // Delete removes all selected pages through the viewer, then gives focus to whatever label
        // the owner now has at this page number, if any.
        final AbstractAction actionDelete = new AbstractAction() {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(final ActionEvent e) {
            	SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						viewer.removeAllSelectedPages();
		                BatchLabel label = owner.getLabel(pageNr);
		                if (label != null) {
		                    label.setRequestFocusEnabled(true);
		                    label.repaint();
		                }						
					}
				});
            }
        };
        getActionMap().put(DELETE, actionDelete);

        // The arrow keys each pass the selection move on to the matching viewer method on the
        // event thread.
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0),
        		LEFT);
        final AbstractAction actionLeft = new AbstractAction() {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(final ActionEvent e) {
            	SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						viewer.moveAllSelectedPagesLeft();					
					}
				});
            }
        };
        getActionMap().put(LEFT, actionLeft);

        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0),
        		RIGHT);
        final AbstractAction actionRight = new AbstractAction() {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(final ActionEvent e) {
            	SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						viewer.moveAllSelectedPagesRight();					
					}
				});            }
        };
        getActionMap().put(RIGHT, actionRight);

        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0),
        		UP);
        final AbstractAction actionUp = new AbstractAction() {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(final ActionEvent e) {
            	SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						viewer.moveAllSelectedPagesUp();					
					}
				});            }
        };
        getActionMap().put(UP, actionUp);

        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0),
        		DOWN);
        final AbstractAction actionDown = new AbstractAction() {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(final ActionEvent e) {
            	SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						viewer.moveAllSelectedPagesDown();	
					}
				});            }
        };
        getActionMap().put(DOWN, actionDown);

        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
        		ENTER);
        // Enter opens the first selected page for editing through the viewer.
        final AbstractAction actionEnter = new AbstractAction() {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(final ActionEvent e) {
            	SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						viewer.editPageFirstSelected();
					}
				});
            }
        };
        getActionMap().put(ENTER, actionEnter);
        
        
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_B, 0),
        		B);
        // The barcode setting is checked when the key is pressed, before anything is queued; if it
        // is off, B does nothing.
        final AbstractAction actionB = new AbstractAction() {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(final ActionEvent e) {
            	if (viewer.getSettings().isBarcodeSettingsActive()) {
            		SwingUtilities.invokeLater(new Runnable() {
            			
            			@Override
            			public void run() {
            				viewer.editBarcodeFirstSelected();
            			}
            		});
            	}
            }
        };
        getActionMap().put(B, actionB);

        
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_N, 0),
        		N);
        // N runs the barcode update on a SwingWorker background thread, unlike the other keys,
        // which queue work on the event thread.
        final AbstractAction actionN = new AbstractAction() {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(final ActionEvent e) {
            	SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {

					@Override
					public Void doInBackground() {
						viewer.updateAllSelectedBarcode();
						return null;
					}
            		
				};
				worker.execute();
            }
        };
        getActionMap().put(N, actionN);

        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0),
        		PAGE_UP);
        // Page Up and Page Down call the same viewer method, with true and false.
        final AbstractAction actionPageUp = new AbstractAction() {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(final ActionEvent e) {
            	SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						viewer.moveAllSelectedPages(true);					
					}
				});
            }
        };
        getActionMap().put(PAGE_UP, actionPageUp);

        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0),
        		PAGE_DOWN);
        final AbstractAction actionPageDown = new AbstractAction() {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(final ActionEvent e) {
            	SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						viewer.moveAllSelectedPages(false);					
					}
				});
            }
        };
        getActionMap().put(PAGE_DOWN, actionPageDown);
    
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_R, 0),
        		R);
        // R rotates with false and L with true through the same viewer method.
        final AbstractAction actionR = new AbstractAction() {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(final ActionEvent e) {
            	SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						viewer.rotateAllSelectedPages(false);					
					}
				});
            }
        };
        getActionMap().put(R, actionR);

        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_L, 0),
        		L);
        final AbstractAction actionL = new AbstractAction() {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(final ActionEvent e) {
            	SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						viewer.rotateAllSelectedPages(true);					
					}
				});
            }
        };
        getActionMap().put(L, actionL);

        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_X, 0),
        		X);
        // X, without Ctrl, asks the viewer to split the document.
        final AbstractAction actionX = new AbstractAction() {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(final ActionEvent e) {
            	SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						viewer.splitDocument();					
					}
				});
            }
        };
        getActionMap().put(X, actionX);

        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0),
        		F8);
        // The original key ActionEvent is passed on to the viewer's commit handler.
        final AbstractAction actionF8 = new AbstractAction() {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(final ActionEvent e) {
            	SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						viewer.menuItemCommitBatchActionPerformed(e);					
					}
				});
            }
        };
        getActionMap().put(F8, actionF8);

        // Ctrl+X marks the selected pages as cut and Ctrl+V moves the cut pages; the Ctrl mask
        // keeps these keystrokes apart from plain X.
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_MASK),
        		"ctrlx");
        final AbstractAction actionCtrlX = new AbstractAction() {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(final ActionEvent e) {
            	SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						viewer.setAllSelectedPagesCut();					
					}
				});
            }
        };
        getActionMap().put("ctrlx", actionCtrlX);

        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_MASK),
        		"ctrlv");
        final AbstractAction actionCtrlV = new AbstractAction() {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(final ActionEvent e) {
            	SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						viewer.moveAllCutPages();					
					}
				});
            }
        };
        getActionMap().put("ctrlv", actionCtrlV);
    }

    /**
     * Order matters here: this() installs the handlers, viewer and page must be set before
     * checkPreview, and checkPreview must run before setNewSize reads the multipliers. At 50
     * percent in horizontal layout, pWidth is 300 and pHeight is 450 + 17 = 467.
     */
    public BatchLabel(final String name, final File file, final BatchPage page, final int pageNumber, 
    		final BatchViewer viewer, final DocumentPanel documentPanel) {
    	this();
        setName(name);
        this.owner = documentPanel;
        this.file = file;
        this.fileName = file.toString();
        // The viewer's zoom percentage, divided by 100f to give a fraction.
        percent = BatchViewer.getPercent() / 100f;
        this.viewer = viewer;
        this.page = page;
        checkPreview();

        if (viewer.isHorizontal()) {
            pWidth = (int) (MWIDTH * percent);
            pHeight = (int) (MHEIGHT * percent) + LABEL_GAP;
        } else {
            pWidth = (int) (MWIDTH * percent) + LABEL_GAP;
            pHeight = (int) (MHEIGHT * percent);
        }

        setNewSize();
        
        this.pageNr = pageNumber;
        // An empty preview value gets the front or back default from the settings and is saved at
        // once; a save failure is ignored here.
        if (viewer.getSettings().isPreviewActive()) {
        	if (page.getPreview() == null || page.getPreview().isEmpty()) {
	        	if (page.isBack()) {
	        		page.setPreview(viewer.getSettings().getPreviewBack());
	        	} else {
	        		page.setPreview(viewer.getSettings().getPreviewFront());
	        	}
	        	try {
					viewer.getBatchProcessor().save();
				} catch (Exception e) {
				}
        	}
        }
        
    }

	/**
	 * Adds 10 pixels of width and 20 of height as margin. With preview in horizontal layout, 300
	 * by 467 with a height multiplier of 2 gives 310 by 954.
	 */
	private void setNewSize() {
		setPreferredSize(new Dimension((pWidth * previewWidthValue) + 10, (pHeight * previewHeightValue) + 20));
        setMinimumSize(new Dimension((pWidth * previewWidthValue) + 10, (pHeight * previewHeightValue) + 20));
        setSize((pWidth * previewWidthValue) + 10, (pHeight * previewHeightValue) + 20);
	}

	public int getPageNr() {
    	return pageNr;
    }

    public File getFile() {
		return this.file;
	}

    public String getFileName() {
		return this.fileName;
	}

	/**
     * Flush the buffer and dispose the label
     */
    public void dispose() {
    	// The flag is set first, so a paint that runs meanwhile skips the image. The bitmap is
    	// flushed only if the SoftReference still holds it, and update then repaints without it.
    	disposed = true;
    	BufferedImage image = null;
    	if (img != null) {
    		image = img.get();
    	}
    	if (image != null) {
    		image.flush();
    	}
    	img = null;
    	update();
    }

    /**
     * load the label
     */
    public void load() {
    	// The file is read again when no reference exists or its image has been collected; the
    	// null-file return applies only when there is no reference at all.
    	disposed = false;
    	if (img == null) {
    		if (file == null) {
    			return;
    		}
    		img = new SoftReference<>(readImage());
    	}
    	BufferedImage image = img.get();
    	if (image== null) {
    		img = new SoftReference<>(readImage());
    	}
    }

    public void update() {
        // Fills in an empty preview value the same way the constructor does, then repaints and
        // revalidates.
        if (viewer.getSettings().isPreviewActive() && (page.getPreview() == null || page.getPreview().isEmpty())) {
        	if (page.isBack()) {
        		page.setPreview(viewer.getSettings().getPreviewBack());
        	} else {
        		page.setPreview(viewer.getSettings().getPreviewFront());
        	}
        	try {
				viewer.getBatchProcessor().save();
			} catch (Exception e) {
			}
        }
    	repaint();
    	revalidate();
    }

    @Override
    protected void paintComponent(final Graphics g) {
    	// Refreshes the multipliers first, so a change in the preview setting is reflected in this
    	// paint.
    	checkPreview();

    	Graphics g2 = g.create();
    	g2.setColor(Color.black);
    	// The page text shortens with zoom: page 5 reads "Seite 5" above 0.15, "S. 5" above 0.06
    	// and just "5" below that.
    	String strPageNr = String.valueOf(getPageNr());
    	if (percent > 0.15) {
    		strPageNr = SEITE + strPageNr;
    	} else if (percent > 0.06) {
    		strPageNr = "S. " + strPageNr;
    	}
    	// The back-side suffix is added only with preview and duplex both active and the page
    	// marked as a back side.
    	if (viewer.getSettings().isPreviewActive() && viewer.getSettings().isDuplex() && page.isBack()) {
    		if (percent > 0.15) {
    			strPageNr += " Rückseite";
    		} else if (percent > 0.06) {
    			strPageNr += " Rück.";
    		} else {
    			strPageNr += " R.";
    		}
    	}


    	// The baseline at LABEL_GAP - 5, which is 12, keeps the text inside the gap above the
    	// image.
    	g2.drawString(strPageNr, 0, LABEL_GAP - 5);

    	// Setting the 40 percent composite here dims everything drawn after it on g2, which is all
    	// the images and borders.
    	if (isCut()) {
    		Graphics2D g2d = (Graphics2D) g2;

    		AlphaComposite ac =
    				AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f);
    		g2d.setComposite(ac);
    		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
    				RenderingHints.VALUE_ANTIALIAS_ON);

    	}

    	// With no buffer only the text is drawn; load or loadBuffer must run before the page image
    	// appears.
    	if (disposed || img == null) {
    		g2.dispose();
    		return;
    	}
    	
    	BufferedImage image = img.get();

    	if (image == null) {
    		g2.dispose();
    		return;
    	}

    	int imageHeight = image.getHeight();
    	int imageWidth = image.getWidth();
    	{
    			BufferedImage bi = null;
    			Graphics2D gg = null;
    			// The tick icons come from the viewer and are drawn at their own size.
    			BufferedImage imageUnchecked = viewer.getImageUnchecked();
    			int imgUnCheckedWidth = imageUnchecked.getWidth();
    			int imgUncheckedHeight = imageUnchecked.getHeight();
    			BufferedImage imageChecked = viewer.getImageChecked();
    			int imgCheckedWidth = imageChecked.getWidth();
    			int imgCheckedHeight = imageChecked.getHeight();
    			// Horizontal preview: a TYPE_BYTE_GRAY copy of the page is drawn at the top and
    			// the original is drawn 3 pixels below it, at imageHeight + LABEL_GAP + 3.
    			if (viewer.getSettings().isPreviewActive()) {
    				if (viewer.isHorizontal()) {
        				bi = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_BYTE_GRAY);
        				gg = bi.createGraphics();
        				gg.drawImage(image, 0, 0, imageWidth, imageHeight, null);
        				gg.dispose();
        				g2.drawImage(bi, 0, LABEL_GAP,  null);

        	            if (isSelected()) {
        	                g2.setColor(Color.BLUE);
        	                g2.drawRect(0, LABEL_GAP, imageWidth - 2, imageHeight);
        	            } else {
        	                g2.setColor(borderColor);
        	                g2.drawRect(0, LABEL_GAP, imageWidth - 2, imageHeight);
        	            }
        	            
        	            
	    				g2.drawImage(image, 0, imageHeight + LABEL_GAP + 3,  null);
	    				
		                if (isSelected()) {
		                    g2.setColor(Color.BLUE);
        	                g2.drawRect(0, imageHeight + LABEL_GAP + 3, imageWidth - 2, imageHeight);
		                } else {
		                    g2.setColor(borderColor);
        	                g2.drawRect(0, imageHeight + LABEL_GAP + 3, imageWidth - 2, imageHeight);
		                }

		    			// These icon offsets must match the hit areas in the mouse handler, or
		    			// clicks will toggle a box other than the one drawn.
		    			if (page.getPreview().equals(BW)) {
		    				g2.drawImage(imageChecked, imageWidth - 25, 25, imgCheckedWidth, imgCheckedHeight, null);
		    			} else {
		    				g2.drawImage(imageUnchecked, imageWidth - 25, 25, imgUnCheckedWidth, imgUncheckedHeight, null);
		    			}

		    			if (page.getPreview().equals(COLOR)) {
		    				g2.drawImage(imageChecked, imageWidth - 25, imageHeight + LABEL_GAP + 3 + 8, imgCheckedWidth, imgCheckedHeight, null);
		    			} else {
		    				g2.drawImage(imageUnchecked, imageWidth - 25, imageHeight + LABEL_GAP + 3 + 8, imgUnCheckedWidth, imgUncheckedHeight, null);
		    			}
    				} else {
        				// Vertical preview: the greyscale copy is on the left and the original
        				// sits imageWidth + 3 pixels to the right.
        				bi = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_BYTE_GRAY);
        				gg = bi.createGraphics();
        				gg.drawImage(image, 0, 0, imageWidth, imageHeight, null);
        				gg.dispose();
        				g2.drawImage(bi, 0, LABEL_GAP,  null);

        	            if (isSelected()) {
        	                g2.setColor(Color.BLUE);
        	                g2.drawRect(0, LABEL_GAP, imageWidth - 2, imageHeight);
        	            } else {
        	                g2.setColor(borderColor);
        	                g2.drawRect(0, LABEL_GAP, imageWidth - 2, imageHeight);
        	            }

	    				g2.drawImage(image, imageWidth + 3, LABEL_GAP,  null);

		                if (isSelected()) {
		                    g2.setColor(Color.BLUE);
        	                g2.drawRect(imageWidth + 3, LABEL_GAP, imageWidth - 2, imageHeight);
		                } else {
		                    g2.setColor(borderColor);
        	                g2.drawRect(imageWidth + 3, LABEL_GAP, imageWidth - 2, imageHeight);
		                }
		                
		    			if (page.getPreview().equals(BW)) {
		    				g2.drawImage(imageChecked, imageWidth - 25, 25, imgCheckedWidth, imgCheckedHeight, null);
		    			} else {
		    				g2.drawImage(imageUnchecked, imageWidth - 25, 25, imgUnCheckedWidth, imgUncheckedHeight, null);
		    			}

		    			if (page.getPreview().equals(COLOR)) {
		    				g2.drawImage(imageChecked, imageWidth + imageWidth + 3 - 25, 25, imgCheckedWidth, imgCheckedHeight, null);
		    			} else {
		    				g2.drawImage(imageUnchecked, imageWidth + imageWidth + 3 - 25, 25, imgUnCheckedWidth, imgUncheckedHeight, null);
		    			}
    				}    	
    			} else {
    				// Ohne Vorschaufunktion
    				g2.drawImage(image, 0, LABEL_GAP,  null);

    	            if (isSelected()) {
    	                g2.setColor(Color.BLUE);
    	                g2.drawRect(0, LABEL_GAP, imageWidth - 2, imageHeight - 2);
    	            } else {
    	                g2.setColor(borderColor);
    	                g2.drawRect(0, LABEL_GAP, imageWidth - 2, imageHeight - 2);
    	            }
    			}
    	        // Red cut borders are drawn around each copy that was painted, in the same places
    	        // as the copies above.
    	        if (viewer.getSettings().isPreviewActive()) {
    	        	if (viewer.isHorizontal()) {
	                    if (isCut()) {
	                        g2.setColor(Color.RED);
	                        g2.drawRect(0, LABEL_GAP, imageWidth - 2, imageHeight - 3);
	                    }
        	            
	                    if (isCut()) {
	                        g2.setColor(Color.RED);
	                        g2.drawRect(0, imageHeight + LABEL_GAP + 3, imageWidth - 3, imageHeight - 3);
	                    }
    	        	} else {
	                    if (isCut()) {
	                        g2.setColor(Color.RED);
	                        g2.drawRect(0, LABEL_GAP, imageWidth - 3, imageHeight - 3);
	                    }
        	            
	                    if (isCut()) {
	                        g2.setColor(Color.RED);
	                        g2.drawRect(imageWidth + 3, LABEL_GAP, imageWidth - 3, imageHeight - 3);
	                    }
    	        	}
    	        	
    	 	        
    	        } else {
                    if (isCut()) {
                        g2.setColor(Color.RED);
                        g2.drawRect(0, LABEL_GAP, imageWidth - 3, imageHeight - 3);
                    }

    	        }
        }
		// Only the copy made by create is disposed; the Graphics passed in stays untouched.
		g2.dispose();
    }

    /**
     * The second copy goes below in horizontal layout and to the right in vertical layout, so only
     * that axis is doubled.
     */
    private void checkPreview() {
        if (viewer.isHorizontal()) {
        	// Vorschau
        	if (viewer.getSettings().isPreviewActive()) {
        		this.previewHeightValue = 2;        	
        	} else {
        		this.previewHeightValue = 1;
        	}
        	this.previewWidthValue = 1;
        } else {
        	if (viewer.getSettings().isPreviewActive()) {
        		this.previewWidthValue = 2;        	
        	} else {
        		this.previewWidthValue = 1;
        	}
        	this.previewHeightValue = 1;
        }
    }


    /**
     * Recomputes the size for the new zoom and drops the buffer, because it was scaled for the old
     * size. At 25 percent in horizontal layout, pWidth is 150 and pHeight is 225 + 17 = 242.
     */
    public void updatePercent(final int percent) {
    	checkPreview();
        this.percent =  percent / 100f;
        
        if (viewer.isHorizontal()) {
            pWidth = (int) (MWIDTH * this.percent);
            pHeight = (int) (MHEIGHT * this.percent) + LABEL_GAP;
        } else {
            pWidth = (int) (MWIDTH * this.percent) + LABEL_GAP;
            pHeight = (int) (MHEIGHT * this.percent);
        }

        setNewSize();
        img = null;
        update();
    }

	/**
	 * Returns an HTML tooltip with a barcode line only when the page has a barcode; otherwise it
	 * is plain text.
	 */
	public static String createToolTipText(final BatchPage page) {
        String pgName = SEITE + page.getNumber();
        return (page.getBarcode() != null) ? "<html>" + pgName + "<br>Barcode: " + page.getBarcode() : pgName;
	}

	public BatchPage getPage() {
		return page;
	}

	/**
	 * Convenience method checking whether the bounds of this label intersect
	 * the passed selection rectangle.
	 * 
	 * @param selection
	 *            the rectangle determining the selection
	 * @return true if the bounds intersect the rectangle
	 */
	public boolean intersects(final Rectangle selection) {
		// Compares in the parent's coordinate space, because getBounds returns the position inside
		// the parent.
		return getBounds().intersects(selection);
	}

	/**
	 * Makes the image buffer valid.
	 * 
	 * @return boolean , true if image could successfully made up.
	 */
	public boolean loadBuffer() {
		// Returns false when readImage gives null, for example after a decoding error.
		disposed = false;
		if (img == null || img.get() == null) {
			BufferedImage image = readImage();
			img = new SoftReference<>(image);
		}
		return (img.get() != null);
	}	

	/**
	 * Reads the image file and scales it to the size of this label.
	 * 
	 * @return the scaled image, or null if it could not be read
	 */
	private BufferedImage readImage() {
		// Decodes the file through the JAI "stream" operation and picks the scale that fits both
		// sides: a 2480 by 3508 scan in a 300 by 467 label gives min(467/3508, 300/2480), about
		// 0.121.
		FileSeekableStream fin;
		try {
			fin = new FileSeekableStream( file );

			try {
				RenderedOp original = JAI.create( "stream", fin );

				int origWidth = original.getWidth();
				int origHeight = original.getHeight();

				float scale = Math.min( (float)pHeight / origHeight, (float)pWidth / origWidth );

				PlanarImage scaledOp;

				// Greyscale sources go through GreyscaleOpImage, scaled in the same step when
				// shrinking; when enlarging it runs at factor 1 and is then scaled up bicubically.
				if ((new ImageTypeSpecifier(original)).getBufferedImageType() == BufferedImage.TYPE_BYTE_GRAY) {
					// Step 1 - Grayscale and/or scale the image

					{
						float scaleGrey = Math.min((float)pHeight / original.getHeight(), (float)pWidth / original.getWidth());

						if (scaleGrey <= 1) {
							scaledOp = new GreyscaleOpImage(original, null, null, scaleGrey, scaleGrey);
						} else {
							// Do grey first, then scale
							scaledOp = new GreyscaleOpImage(original, null, null, 1f, 1f);

							if (scaleGrey > 1) {
								scaledOp = renderScale(scaledOp, scaleGrey);
							}
						}
					}
				} else {
					// Scales in [0.5, 1) or above 1 take a single bicubic step; scales below 0.5,
					// or exactly 1, take the progressive path.
					if(scale >= 0.5 && scale < 1 || scale > 1) {
						scaledOp = renderScale(original, scale);
					} else {
						scaledOp = renderScaleProgressive(original, scale);						
					}
				}

				// The result is redrawn into a TYPE_INT_RGB image of the scaled size, so the
				// buffer has one fixed type whatever the source type.
				BufferedImage bufferImage = scaledOp.getAsBufferedImage();

				BufferedImage image = new BufferedImage(scaledOp.getWidth(), scaledOp.getHeight(), BufferedImage.TYPE_INT_RGB);
				Graphics2D g2d = image.createGraphics();
				g2d.drawImage(bufferImage, 0, 0, scaledOp.getWidth(), scaledOp.getHeight(), 0, 0, scaledOp.getWidth(), scaledOp.getHeight(), null);
				bufferImage.flush();
				// Dispose resources
				g2d.dispose();
				original.dispose();
				return image;
			} finally {
				// Closes the stream on success and on failure alike.
				fin.close();
			}
		} catch (FileNotFoundException ffe) {
			// return a black placeholder image
            return new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
		} catch (IllegalArgumentException e) {
			
		} catch (Exception ee) {
			// Other exceptions end with null after asking for a garbage collection.
			System.gc();
		} catch (Throwable ee) {
			
			// Errors such as running out of memory dispose this label, run finalization and
			// collection, pause for one second and return null.
			dispose();
			
			System.runFinalization();
			System.gc();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			
		}			
		return null;
	}

	/**
	 * Scales both axes by the same factor, with no translation and bicubic interpolation; the
	 * operation is built lazily by JAI.
	 */
	public static RenderedOp renderScale(PlanarImage op, float scaleFactor) {

		ParameterBlock pb = new ParameterBlock();

		pb.addSource(op);

		pb.add( scaleFactor ); // x scale factor
		pb.add( scaleFactor ); // y scale factor
		pb.add( 0.0F );        // x translate
		pb.add( 0.0F );        // y translate

		// Uses a bicubic interpolation
		pb.add( Interpolation.getInstance( Interpolation.INTERP_BICUBIC_2 ) );

		RenderedOp scaledOp = JAI.create( SCALE, pb );
		return scaledOp;
	}


	/**
	 * Scales down progressively, halving the width in each step.
	 * @param op - the original PlanarImage
	 * @param scale - the target scale factor
	 * @return the scaled image
	 */
	private static PlanarImage renderScaleProgressive(PlanarImage op, float scale) {
		// Halves the width each pass and clamps the last pass to the target. For 2480 to 300 the
		// widths are 1240, 620, 310 and then 300 at factor 300/310; a scale of 1 or more gives a
		// single pass at factor 1.
		ParameterBlock pb;
		float scaleFactor;
		
		int w = op.getWidth();
		int targetW = (int)(w * scale);
		
		int prevW = w;
		
		PlanarImage res = op;
		
		do{
			if(w>targetW){
				w = w/2;
				if(w<targetW){
					w = targetW;
				}
			}

			
			pb = new ParameterBlock();
			pb.addSource( res ); //res is the result of the previous operation, or the original source image for the first loop
			// Each factor is relative to the previous pass, so the height follows the width in
			// proportion.
			scaleFactor = (float)w/(float)prevW;
			
			pb.add( scaleFactor ); //x scale
			pb.add( scaleFactor ); //y scale
			pb.add( 0f ); //x translate
			pb.add( 0f ); //y translate
			
			//use bilinear when scaling down
			pb.add( Interpolation.getInstance( Interpolation.INTERP_BILINEAR ) );
			
			res = JAI.create( SCALE, pb );
		
			
			prevW = w;
		}while(w>targetW);
		return  res;
	}	
	
	public boolean hasBuffer() {
		// True only while the SoftReference still holds the image; the collector may clear it at
		// any time.
		return (img != null) && (img.get() != null);
	}

	public boolean isDisposed() {
		return this.disposed;
	}

	/**
	 * Creates a TempImage object that accesses the imagefile of this label
	 * 
	 * @return the TempImage created
	 */
	public TempImage getTempImage() {
		// Makes a new TempImage for the same file on every call.
		TempImage tmpImage = new TempImage(file);
		return tmpImage;
	}

	@Override
	public String toString() {
		// Uses -1 as the document when there is no page.
		return "Page " + pageNr + " Document " + ( page != null ? page.getDocument() : -1 ); 
	}

	public boolean isSelected() {
		return this.selected;
	}

	public void setSelected(final boolean selected) {
		// Repaints so the blue or normal border shows straight away.
		this.selected = selected;
		repaint();
	}

	private void removeAllSelect() {
		// Passes the clearing of the selection to the viewer, which is used before a plain click
		// selects this label.
		viewer.removeAllSelect();
	}

	public boolean isCut() {
		return this.cut;
	}

	public void setCut(final boolean cut) {
		// Repaints so the dimming and red borders appear or disappear.
		this.cut = cut;
		repaint();
	}

	
}
