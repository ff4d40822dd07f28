/**
 * public final class that loaded languages from a resource file of txt
 */
public final class Language
{

   /**
    * Holds the cells of the current menu. loadMenu replaces it and nextItem reads it. It is null
    * before the first loadMenu call, and after a call with an id that has no case.
    */
   public Cell[] menuItems;
   /**
    * Index of the next cell that nextItem hands out. loadMenu sets it back to 0 so a newly loaded
    * menu is read from its first entry.
    */
   private int cursor;


   /**
    * Needs menuItems to have been set by loadMenu, because the length check reads it directly.
    */
   public final Cell nextItem()
   {
      // The cursor moves only when a cell is returned. So for menu 2, with three cells, the calls
      // return cells 0, 1 and 2, then null on every later call until loadMenu runs again.
      if(cursor < menuItems.length)
       return menuItems[cursor++];

      return null;
   }


    /**
     * Fills the string table for the chosen language. Call loadStrings afterwards to copy entries
     * into the public fields, and call loadMenu to build menus from the table.
     */
    public Language( int id)
    {
        // The table has 256 slots. The highest index that loadStrings or loadMenu reads is 185,
        // the last of the five more-games titles.
        strings = new String[256];
        ResourceLoader rl = new ResourceLoader();

        // Each LANG_ constant selects one resource path, and load writes into the array passed in.
        // An id outside 0 to 4 matches no case, so no file is loaded and every slot stays null.
        switch(id)
        {
           case LANG_ENGLISH:
             rl.load("/res/language/en.lang", strings );
             break;

           case LANG_FRENCH:
             rl.load("/res/language/fr.lang", strings );
             break;

           case LANG_ITALIAN:
             rl.load("/res/language/it.lang", strings );
             break;

           case LANG_GERMAN:
             rl.load("/res/language/ge.lang", strings );
             break;

           case LANG_SPANISH:
             rl.load("/res/language/sp.lang", strings );
             break;
        }
    }


    /**
     * Metodo that it charges each language
     */
    public final void loadStrings()
    {
       // Copies fixed slots of the table into named fields. It must run after the constructor has
       // loaded the table. Slots 0 to 70 are menu entries for loadMenu; this method reads from
       // slot 72 upward and skips some slots, for example 81 to 83 and 94.
       loadingLabel = strings[72];
       pressKeyText = strings[73];
       mainMenuTitle = strings[74];
       newGameItem = strings[75];
       soundItem = strings[76];
       aboutItem = strings[77];
       helpItem = strings[78];
       exitItem = strings[79];
       soundQuestion = strings[80];
       onLabel = strings[84];
       offLabel = strings[85];
       selectKeyLabel = strings[86];
       backKeyLabel = strings[87];
       helpBody = strings[88];
       aboutBody = strings[89];
       noticeText = strings[90];
       promptText = strings[91];
       confirmKeyLabel = strings[92];
       stageSelectTitle = strings[93];
       pauseTitle = strings[95];
       continueItem = strings[96];
       quitToMenuItem = strings[97];
       mapTitle = strings[98];
       gameOverBanner = strings[99];
       gameOverHint = strings[100];
       retryKeyLabel = strings[101];
       nextKeyLabel = strings[102];
       stageClearTitle = strings[103];
       // This entry becomes a Cell instead of a String. Because the cell takes its sizes from
       // Renderer's screen dimensions and font, the renderer must be ready before loadStrings
       // runs.
       mapHint = createCenteredItem( strings[104]);
       stageClearBanner = strings[105];

       // 42 tips taken from slots 107 to 148.
       tips = new String[42];
       for(int i=0; i<tips.length; i++)
           tips[ i] = strings[107+i];

       // 13 rows taken from slots 150 to 162.
       infoRows = new String[13];
       for(int i=0; i<infoRows.length; i++)
           infoRows[ i] = strings[150+i];

       // Five titles taken from slots 181 to 185.
       moreGamesTitles = new String[5];
       for(int i=0; i<moreGamesTitles.length; i++)
           moreGamesTitles[ i] = strings[181+i];

       // Indices 164 to 172, between infoRows and stageClearMessage.
       stageNames = new String[9];
       for(int i=0; i<stageNames.length; i++)
           stageNames[ i] = strings[164+i];

       // These three entries come after the stage names, from slots 177 to 179.
       stageClearMessage = strings[177];
       finalClearMessage = strings[178];
       moreGamesItem = strings[179];

    }


    /**
     * Builds one cell from Renderer's current screen width, height and font height. It is placed
     * 40 below the screen height, inset 5 from the left, with width screenWidth - 10, and uses
     * STYLE_CENTER with -1 as its third style argument.
     */
    private static Cell createCenteredItem(String text)
    {
        Cell result;
        (result = new Cell( text, 5, (Renderer.screenHeight - 40), (Renderer.screenWidth - 10), Renderer.getInstance().font.getHeight(), 2, Renderer.getInstance().font)).setStyle(Cell.STYLE_CENTER, 11184810, -1 , 0);

        return result;
    }


    /**
     * Despite its name, it passes Cell.STYLE_LEFT. It sits at screenHeight - 80 with x 14 and
     * width screenWidth - 23. loadMenu uses it for most entries.
     */
    private static Cell createRightItem(String text)
    {
        Cell result;
        (result = new Cell( text, 14, (Renderer.screenHeight - 80), (Renderer.screenWidth - 23), Renderer.getInstance().font.getHeight(), 2, Renderer.getInstance().font)).setStyle(Cell.STYLE_LEFT, 6401946, -1 , 0);

        return result;
    }

    /**
     * Despite its name, it passes Cell.STYLE_CENTER. It sits at screenHeight - 120, passes 6 where
     * the other two helpers pass 2, and gives a real colour where they give -1.
     */
    private static Cell createLeftItem(String text)
    {
        Cell result;
        (result = new Cell( text, 5, (Renderer.screenHeight - 120), (Renderer.screenWidth - 10), Renderer.getInstance().font.getHeight(), 6, Renderer.getInstance().font)).setStyle(Cell.STYLE_CENTER, 6401946, 1386801, 0);

        return result;
    }

    /**
     * Builds a new cell array for menu ids 0 to 8 and rewinds the cursor. Each menu reads a
     * consecutive run of table slots, and one slot is skipped between menus. For example, id 2
     * reads slots 22, 23 and 24, and id 4 reads only slot 38.
     */
    public final void loadMenu(int id)
    {
       cursor = 0;

       // Clears the old cells one by one before the array itself is dropped.
       if(menuItems != null)
       {
           for(int i=0; i<menuItems.length; i++)
            menuItems[i] = null;
       }

       menuItems = null;

       // temp stays null for an id with no case, so menuItems ends up null and nextItem then has
       // no array to read.
       Cell[] temp = null;

       switch(id)
       {
          // Menu 0 reads slots 0 to 9. Entries 0 and 6 use createRightItem, and the rest use
          // createLeftItem.
          case 0:
              temp = new Cell[10];
              temp[0] = createRightItem( strings[$0]);
              temp[1] = createLeftItem( strings[$1]);
              temp[2] = createLeftItem( strings[$2]);
              temp[3] = createLeftItem( strings[$3]);
              temp[4] = createLeftItem( strings[$4]);
              temp[5] = createLeftItem( strings[$5]);
              temp[6] = createRightItem( strings[$6]);
              temp[7] = createLeftItem( strings[$7]);
              temp[8] = createLeftItem( strings[$8]);
              temp[9] = createLeftItem( strings[$9]);

          break;

          // Menu 1 reads slots 11 to 20, so slot 10 is skipped.
          case 1:
              temp = new Cell[10];
              temp[0] = createRightItem( strings[$11]);
              temp[1] = createRightItem( strings[$12]);
              temp[2] = createRightItem( strings[$13]);
              temp[3] = createRightItem( strings[$14]);
              temp[4] = createLeftItem( strings[$15]);
              temp[5] = createLeftItem( strings[$16]);
              temp[6] = createLeftItem( strings[$17]);
              temp[7] = createLeftItem( strings[$18]);
              temp[8] = createRightItem( strings[$19]);
              temp[9] = createRightItem( strings[$20]);

          break;

          case 2:
              temp = new Cell[3];
              temp[0] = createLeftItem( strings[$22]);
              temp[1] = createRightItem( strings[$23]);
              temp[2] = createRightItem( strings[$24]);

          break;


          case 3:
              temp = new Cell[11];
              temp[0] = createRightItem( strings[$26]);
              temp[1] = createRightItem( strings[$27]);
              temp[2] = createRightItem( strings[$28]);
              temp[3] = createRightItem( strings[$29]);
              temp[4] = createRightItem( strings[$30]);
              temp[5] = createRightItem( strings[$31]);
              temp[6] = createRightItem( strings[$32]);
              temp[7] = createRightItem( strings[$33]);
              temp[8] = createRightItem( strings[$34]);
              temp[9] = createRightItem( strings[$35]);
              temp[10] = createRightItem( strings[$36]);
          break;

          case 4:
              temp = new Cell[1];
              temp[0] = createRightItem( strings[$38]);
          break;


          case 5:
              temp = new Cell[2];
              temp[0] = createRightItem( strings[$40]);
              temp[1] = createRightItem( strings[$41]);
          break;

          case 6:
              temp = new Cell[2];
              temp[0] = createRightItem( strings[$43]);
              temp[1] = createRightItem( strings[$44]);
          break;

          case 7:
              temp = new Cell[10];
              temp[0] = createRightItem( strings[$46]);
              temp[1] = createRightItem( strings[$47]);
              temp[2] = createRightItem( strings[$48]);
              temp[3] = createRightItem( strings[$49]);
              temp[4] = createRightItem( strings[$50]);
              temp[5] = createRightItem( strings[$51]);
              temp[6] = createRightItem( strings[$52]);
              temp[7] = createRightItem( strings[$53]);
              temp[8] = createRightItem( strings[$54]);
              temp[9] = createRightItem( strings[$55]);
          break;

          case 8:
              temp = new Cell[14];
              temp[0] = createRightItem( strings[$57]);
              temp[1] = createRightItem( strings[$58]);
              temp[2] = createRightItem( strings[$59]);
              temp[3] = createRightItem( strings[$60]);
              temp[4] = createRightItem( strings[$61]);
              temp[5] = createRightItem( strings[$62]);
              temp[6] = createRightItem( strings[$63]);
              temp[7] = createRightItem( strings[$64]);
              temp[8] = createRightItem( strings[$65]);
              temp[9] = createRightItem( strings[$66]);
              temp[10] = createRightItem( strings[$67]);
              temp[11] = createRightItem( strings[$68]);
              temp[12] = createRightItem( strings[$69]);
              temp[13] = createRightItem( strings[$70]);
          break;
       }



       // The field is assigned only after every cell is built, so menuItems is either null or a
       // fully filled array.
       menuItems = temp;
    }


    /**
     * Loaded once by the constructor, and read by both loadStrings and loadMenu.
     */
    private String[]strings;
     /**
      * Each $ constant equals its own number and serves as a slot index in loadMenu. The numbers
      * that have no constant, such as 10, 21 and 25, mark the slots skipped between menus.
      */
     private static final int $0 = 0;
     private static final int $1 = 1;
     private static final int $2 = 2;
     private static final int $3 = 3;
     private static final int $4 = 4;
     private static final int $5 = 5;
     private static final int $6 = 6;
     private static final int $7 = 7;
     private static final int $8 = 8;
     private static final int $9 = 9;
     private static final int $11 = 11;
     private static final int $12 = 12;
     private static final int $13 = 13;
     private static final int $14 = 14;
     private static final int $15 = 15;
     private static final int $16 = 16;
     private static final int $17 = 17;
     private static final int $18 = 18;
     private static final int $19 = 19;
     private static final int $20 = 20;
     private static final int $22 = 22;
     private static final int $23 = 23;
     private static final int $24 = 24;
     private static final int $26 = 26;
     private static final int $27 = 27;
     private static final int $28 = 28;
     private static final int $29 = 29;
     private static final int $30 = 30;
     private static final int $31 = 31;
     private static final int $32 = 32;
     private static final int $33 = 33;
     private static final int $34 = 34;
     private static final int $35 = 35;
     private static final int $36 = 36;
     private static final int $38 = 38;
     private static final int $40 = 40;
     private static final int $41 = 41;
     private static final int $43 = 43;
     private static final int $44 = 44;
     private static final int $46 = 46;
     private static final int $47 = 47;
     private static final int $48 = 48;
     private static final int $49 = 49;
     private static final int $50 = 50;
     private static final int $51 = 51;
     private static final int $52 = 52;
     private static final int $53 = 53;
     private static final int $54 = 54;
     private static final int $55 = 55;
     private static final int $57 = 57;
     private static final int $58 = 58;
     private static final int $59 = 59;
     private static final int $60 = 60;
     private static final int $61 = 61;
     private static final int $62 = 62;
     private static final int $63 = 63;

     private static final int $64 = 64;
     private static final int $65 = 65;
     private static final int $66 = 66;
     private static final int $67 = 67;
     private static final int $68 = 68;
     private static final int $69 = 69;
     private static final int $70 = 70;
     public String loadingLabel;
     public String pressKeyText;
     public String mainMenuTitle;
     public String newGameItem;
     public String soundItem;
     public String aboutItem;
     public String helpItem;
     public String exitItem;
     public String soundQuestion;
     public String onLabel;
     public String offLabel;
     public String selectKeyLabel;
     public String backKeyLabel;
     public String helpBody;
     public String aboutBody;
     public String noticeText;
     public String promptText;
     public String confirmKeyLabel;
     public String stageSelectTitle;
     public String pauseTitle;
     public String continueItem;
     public String quitToMenuItem;
     public String mapTitle;
     public String gameOverBanner;
     public String gameOverHint;
     public String retryKeyLabel;
     public String nextKeyLabel;
     public String stageClearTitle;
     public Cell mapHint;
     public String stageClearBanner;
     /**
      * Ids accepted by the constructor; each one selects a resource file.
      */
     public static final int LANG_ENGLISH = 0;
     public static final int LANG_FRENCH = 1;
     public static final int LANG_ITALIAN = 2;
     public static final int LANG_GERMAN = 3;
     public static final int LANG_SPANISH = 4;

     public String stageClearMessage;
     public String finalClearMessage;
     public String moreGamesItem;


     /**
      * Null until loadStrings has run.
      */
     public String   []tips;
     public String   []infoRows;
     public String   []stageNames;
     public String   []moreGamesTitles;

 }
