import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Class to manage the other games screen
 */
public final class MoreGameScreen {

	public GameState settings;
	
	/**
	 * Constructor
	 */
	public MoreGameScreen ( ) {
		this.settings = GameState.getInstance();
		this.screenWidth    = Renderer.screenWidth;
		this.screenHeight   = Renderer.screenHeight;
		this.slideOffset    = 0;
		this.state          = MOREGAME_STOPPED;
		this.direction      = MOVE_EAST;
		this.selectedIndex  = 0;
		this.nextIndex      = 0;
		this.pulseFrame     = 0;
		this.moreGameUrl 	= null;
		this.midlet     	= MainMIDlet.getInstance();	
		
		// Reads the link before the images load, so it is set even if loading fails.
		this.readMoreGameUrl();
		
		try {
			this.loadImages( );
		} catch (Exception e) {
			e.printStackTrace( );
		}
        
	}
	/**
	 * releases the images of this menu
	 */
	public final void unload ( ) {
		this.clearImages( );
	}

	
	private void readMoreGameUrl ( ) {
		try {
			if ( this.midlet != null ) {
				// getAppProperty gives null when the descriptor lacks the key, and FIRE then does
				// nothing.
				this.moreGameUrl = this.midlet.getAppProperty( "URL_ECAP_GMG" );
			}
		} catch ( Exception e ) {
			e.printStackTrace( );
		}	  
		System.out.println( this.moreGameUrl );
	}
	/**
	 * loads the images for the menu
	 * @throws Exception 
	 */
	private void loadImages ( ) throws Exception {
		this.images = new Image[ MG_NUM_IMAGES ];
		for ( int i = 0; i < MG_NUM_IMAGES; ++i ) {
			this.images[ i ] = Image.createImage( new StringBuffer( ).append( MG_IMAGE_NAME ).append( i ).append( ".png" ).toString( ) );
		}			
		this.selectedIndex = 0;
		this.nextIndex     = 0;
		this.state         = MOREGAME_STOPPED;
		this.slideOffset   = 0;
		
		labels = new String[ 5 ];
		for ( int i = 0 ; i < 5 ; i++ ) {
			// labels is static and shared by all instances. Only the first 4 of the 5 titles are
			// shown, one per image.
			labels[ i ] = this.settings.language.moreGamesTitles[ i ];
		}
	}
	/**
	 * clears the array of images for this menu
	 */
	private void clearImages ( ) {
		for ( int i = 0; i < this.images.length; ++i ) {
			this.images[ i ] = null;
		}		
		this.images = null;
	}
	
	/**
	 * Keys act only while stopped, so presses during a slide are ignored.
	 */
	public final void handleInput ( ) {
		//if the menu is stopped
		if ( this.state == MOREGAME_STOPPED ) {
			// decrement the selected index unless its zero then loop 
			if ( Keys.isPressed( Keys.UP ) || Keys.isPressed( Keys.LEFT ) ) {
				if ( this.selectedIndex > 0 ) {
					this.nextIndex = this.selectedIndex - 1;
				} else {
					this.nextIndex = MG_NUM_IMAGES - 1;
				}
				this.direction = this.MOVE_EAST;
				this.slideOffset = 0;
				this.state = this.MOREGAME_MOVING;
				return;
			} 
			// increment the index unless it's at the max then loop
			if ( Keys.isPressed( Keys.RIGHT ) || Keys.isPressed( Keys.DOWN ) ) {
				if ( selectedIndex < MG_NUM_IMAGES - 1 ) {
					nextIndex = selectedIndex + 1;
				} else {
					nextIndex = 0;
				}
				direction = MOVE_WEST;
				slideOffset = 0;
				state = MOREGAME_MOVING;
				return;
			} 
			// open the more games link
			if ( Keys.isPressed( Keys.FIRE ) && this.selectedIndex == 3 && this.moreGameUrl != null) {
				try {
					this.midlet.platformRequest( this.moreGameUrl );
				} catch ( ConnectionNotFoundException e ) {
					e.printStackTrace( );
				}
				return;
			}
		}
	}
	
	/**
	 * draw the update, or a frame of the more games screen to the graphics
	 * @param g
	 * @param backBorderColor
	 * @param backBorderSelectedColor
	 */
	public final void paint ( Graphics g, int backBorderColor, int backBorderSelectedColor ) {
		// full screen clip
		g.setClip( 0, 0, this.screenWidth, this.screenHeight );
		// clear the background
		g.setColor( 0xffffff );
		// Leaves a 52-pixel band at the top and a 47-pixel band at the bottom, which are repainted
		// after the images.
		g.fillRect( 0, 52, this.screenWidth, this.screenHeight - 52 - 47 );
		// reset the clip so that it is below the labels on the top and above the soft keys
		g.setClip( 0, 52, this.screenWidth, this.screenHeight - 52 - 47 );
		// draw the appropriate screen
		if ( this.images != null ) {
			// Centred, then raised 15 pixels to leave room for the title below.
			int destX1 = ( screenWidth - this.images[ this.selectedIndex ].getWidth( ) ) / 2;
			int destY1 = ( screenHeight - this.images[ this.selectedIndex ].getHeight( ) ) / 2 - 15;
			int destX2 = 0;
			int destY2 = 0;			
			int destX3 = ( screenWidth - this.images[ this.nextIndex ].getWidth( ) ) / 2;
			int destY3 = ( screenHeight - this.images[ this.nextIndex ].getHeight( ) ) / 2 - 15;
			switch ( state ) {
				case MOREGAME_STOPPED:
					// draw the centered image
					g.drawImage( this.images[ this.selectedIndex ], destX1, destY1, Graphics.LEFT | Graphics.TOP );
					// draw the title
					g.setClip( 0, 0, screenWidth, screenHeight );
					Cell cell;
					(cell = new Cell( labels[ this.selectedIndex ], 3, destY1 + this.images[ this.selectedIndex ].getHeight( ) + 8, screenWidth - 6, 12, 10, Font.getFont( Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL ) )).setStyle(Cell.STYLE_CENTER, backBorderColor, backBorderSelectedColor, 0 );
					cell.paint(g);
					// advance the "spinner"
					if ( this.pulsing ) {
						// pulseFrame rises to 3 and falls back to 0, one step per stopped frame.
						if ( pulseFrame < 3 ) {
							pulseFrame += 1;
						} else {
							pulsing = false;
						}
					} else {
						if ( pulseFrame > 0 ) {
							pulseFrame -= 1;
						} else {
							pulsing = true;
						}
					}
					break;
				
				case MOREGAME_MOVING:
					switch ( direction ) {
						case MOVE_EAST:
							// The incoming image starts 150 pixels down and right of centre and
							// moves up and left in step with the outgoing one.
							g.drawImage( this.images[ nextIndex ], destX3 + 150 - slideOffset, destY3 + 150 - slideOffset, Graphics.LEFT | Graphics.TOP );
							g.drawImage( this.images[ selectedIndex ], destX1 - slideOffset, destY1 - slideOffset, Graphics.LEFT | Graphics.TOP );
							break;
						case MOVE_WEST:
							g.drawImage( this.images[ nextIndex ], destX3 - 150 + slideOffset, destY3 - 150 + slideOffset, Graphics.LEFT | Graphics.TOP );
							g.drawImage( this.images[ selectedIndex ], destX1 + slideOffset, destY1 + slideOffset, Graphics.LEFT | Graphics.TOP );
							break;
					}
					// Subtraction binds before the shift, so the step is (150 - offset) / 4, at
					// least 2. From 0 that gives 37, 28, 21 and so on, slowing near the end.
					slideStep = 150 - slideOffset >> 2;				
					if ( slideStep < 2 ) {
						slideStep = 2;
					}				
					// The frame at 150 is drawn once before the switch, so the next image ends
					// exactly centred.
					if ( slideOffset < 150 ) {
						if ( slideOffset + slideStep <= 150 ) {
							slideOffset += slideStep;
						} else {
							slideOffset = 150;
						}
					} else { //animation finished
						this.state = this.MOREGAME_STOPPED;
						this.selectedIndex = nextIndex;
					}					
					break;
			}
		}
		
		// clear the top and bottom label area
		g.setClip( 0, 0, this.screenWidth, this.screenHeight );
		g.setColor( 0x000000 );
		g.fillRect( 0, 0, this.screenWidth, 52 );
		g.fillRect( 0, this.screenHeight - 47, this.screenWidth, 47 );
		g.drawImage( Renderer.getInstance().spaceImage, 0, this.screenHeight - 47 , Graphics.LEFT | Graphics.BOTTOM );
		// draw the title header
		g.setFont( Font.getDefaultFont( ) );
		DrawUtil.drawOutlinedString( g, 0xaaaaaa, 0, 9, 9, settings.language.moreGamesItem, Graphics.LEFT | Graphics.TOP );
		// draw the softkeys
		Renderer.getInstance().drawSoftKeys( g, false , true, this.settings.language.selectKeyLabel, this.settings.language.backKeyLabel );
	}

	// CONSTANTS	
	private static final int MG_NUM_IMAGES = 4;
	private static final String MG_IMAGE_NAME = "/res/moreGame";
	// BASIC STATES
	private static final int MOREGAME_STOPPED = 0;
	private static final int MOREGAME_MOVING = 1;
	// MOVING DIRECTIONS
	private static final int MOVE_EAST = 0;
	private static final int MOVE_WEST = 1;
	// class members
	// graphics
	public Image images[ ];
	public final int screenWidth, screenHeight;
	public int slideOffset;
	public static int slideStep = 5;
	// screen states
	public int state, direction;
	public int selectedIndex, nextIndex;
	public MIDlet midlet;
	// flag to cause the spinner to flash
	public boolean pulsing;
	public int pulseFrame;
	public static String[]labels = null;
	public String moreGameUrl;
}
