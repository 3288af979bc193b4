/*
 * Runs a screen-based quiz game for a MIDP device. update does the work that is not drawing, paint
 * draws and onKey handles input, and all three dispatch on the static screen number and, inside
 * the quiz, on subScreen. Screens change through entry methods such as showMainMenu, enterQuiz,
 * loadScrollText or showMessage, which set up fields and then assign screen; enterScreen maps a
 * screen number back to its entry method. Draw methods read state that the key handlers set, and
 * chromeDrawn and lastScrollY tell them when the static parts must be repainted. After the intro
 * pixel animation, assets load one step per update, and the score table and player names are kept
 * in a single RecordStore record.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The dimensions, screen numbers, shared Graphics, two of the images and the label metrics are
 * static, so they are common to all instances and each constructor call overwrites them.
 */
public class QuizCanvas {

    /**
     * Cleared when screen 11 is painted or receives a key; update, paint and onKey then return at
     * once.
     */
    public boolean running = true;

    /**
     * The view size passed to the constructor; every layout position below is derived from
     * viewWidth and viewHeight.
     */
    private static int viewWidth,  savedWidth;
    private static int viewHeight, savedHeight;

    /**
     * Starts at 9, so init runs loadPixelData and the intro animation is the first screen. The
     * numbers handled are 1 to 11, 41 and 100; on a screen with no case in onKey, any key goes
     * back to the menu.
     */
    private static int screen = 9;
    /**
     * Quiz step on screen 2: 21 question intro, 22 question typing, 25 answer list, 27 answer
     * feedback, 28 results and 29 page preparation, as drawSubScreen and handleQuizKey dispatch
     * them.
     */
    private static int subScreen = 21;
    /**
     * 0 for one player and 1 for two; menu entries 0 and 1 set it, and it goes back to 0 when one
     * of two players continues alone.
     */
    private static int playerMode = 0;

    /**
     * Shared by randomRange for default score names, banner speeds and the order in which intro
     * pixels appear.
     */
    private static Random random = new Random();
    
    /**
     * Set at the start of each paint call; the draw methods all use it, so they draw onto the
     * Graphics of the current paint call.
     */
    private static Graphics graphics;
    /**
     * Null until loading step 0 or initFontDemo creates it; paint checks for null before handing
     * it the Graphics.
     */
    private BitmapFont font;
    
    
    private static Image backgroundImage;
    private static Image headerImage;
   
    /**
     * Labels of the items on the wheel: the menu entries or, during name entry, the letters Z to A
     * and a dash.
     */
    private static String[] choiceLabels;

    
    
    public boolean active = false;
    
    
    /**
     * paint adds wobbleStep to wobbleOffset every frame and flips the step's sign once the offset
     * passes 4 either way. The offset therefore swings between -6 and 6: 0, -2, -4, -6, then back
     * up through -4 to 6. It varies text sizes and highlight colors.
     */
    private int wobbleStep = -2;
    private int wobbleOffset = 0;
    
    /**
     * Same scheme with a step of 4 and a limit of 40, so pulseOffset swings between -44 and 44; it
     * varies the selected answer color and the size of the one-line banner.
     */
    private int pulseStep = -4;
    private int pulseOffset = 0;
    
    
    /**
     * The key being handled. onKey sets it for one call and resets it to -1 afterwards, and
     * handlers treat -1 as no key; drawFeedback also sets 99 to move on by itself.
     */
    private int pendingKey = -1;

    
    /**
     * Vertical offset of the question text below the score labels; recomputed from labelHeight
     * when loading finishes.
     */
    private static int topOffset = 30;
    private static int margin = 3;
    
    /**
     * Static initializers run before the constructor, while viewWidth and viewHeight are still 0,
     * so these start at -12; loading step 11 sets the real values. They are the size of the white
     * framed area drawn at (6, 6).
     */
    private static int contentWidth = viewWidth - 12,
    		contentHeight = viewHeight - 12;

    /**
     * Area inside the frame, 2 pixels in from each side; it also starts from the zero sizes, at
     * -16, until loading step 11.
     */
    private static int innerWidth = contentWidth - 4,
    		innerHeight = contentHeight - 4;

    /**
     * Pixel height of one text line in the question, the answers and the scrolling texts.
     */
    private static final byte lineHeight = BitmapFont.smallSize;
    
    
    /**
     * While true, the question intro shows the first-game hint and its first key only clears the
     * flag. saveRecords stores it as the last byte of the record and initScores resets it to true.
     */
    private static boolean fresh = true;
    
    
    // --- Resource loader
    private int stepIndex = 0;
    /**
     * Each update after the intro runs loadAssetStep for stepIndex and then advances it until it
     * equals stepCount; steps 4, 21 to 23 and 31 have no case and do nothing. drawIntroAnimation
     * waits for stepIndex == stepCount.
     */
    private int stepCount = 31;
    
    /**
     * Shared counter: loading steps 12 to 30 use it as the slot in jokerIcons and frameTiles, and
     * the quiz later reuses it as the page number for nextPage and drawPreparation.
     */
    private int pageIndex = 0;
    
    
    // --- Message screen
    private String message = "";
    /**
     * Set by showMessage: key 6 on the message screen goes to returnScreen through enterScreen,
     * and key 7 goes back to previousScreen.
     */
    private int returnScreen = 0;
    private int previousScreen = 0;
    
    
    
    
    
    // --- Version screen
    private String[] versionLines;


    /**
     * Texts of the scrolling banner in pairs: each even entry is drawn small, and the odd entry
     * after it large, below it.
     */
    public String[] pageTexts;
    
    // --- Scrolling Screen
    public int rowCount = 3;

    /**
     * The row arrays get their size from rowCount = 3 when the object is built;
     * drawScrollingBanner lowers rowCount to 1 on short screens, but the arrays keep three slots.
     * rowScrollX holds x in 1/32 pixel, so rowScrollX >> 5 is the pixel position, and rowSpeed
     * uses the same unit per frame.
     */
    public int[] rowScrollX = new int[rowCount];
    public int[] rowSpeed = new int[rowCount];
    /**
     * Even index into pageTexts of the pair each row shows.
     */
    public int[] rowTextIndex = new int[rowCount];

    
    

    
  // --- Intro pixel animation states
    private int remainingPixels = 0;

    /**
     * Count of pixels that are neither black nor white, the only ones the intro animates;
     * pixelOrder[0..pixelCount-1] holds their grid indices in grid order.
     */
    private int pixelCount = 0;
    /**
     * Grid size read from the first eight bytes of /g00.bin.
     */
    private int gridWidth, gridHeight;
    
    private int[] pixelColors;
    /**
     * Per-pixel square size: -1 for pixels that are left out; otherwise a start value of 32 or
     * more, which drawIntroAnimation lowers by 2 per frame down to 1.
     */
    private int[] pixelDecay;
    private int[] pixelOrder;

    /**
     * Set once every animated pixel has reached size 1; update only starts loading assets after
     * that.
     */
    private boolean introDone = false;
    
    // --- Wheel
    private int wheelSelect = 0;
    
    /**
     * Recomputed by each drawWheel from wheelPosition: wheelItem is the item drawn first and
     * wheelOffset the position inside its cell.
     */
    private int wheelItem;
    private int wheelOffset;
    
    private int wheelVisible;
    /**
     * Height of one wheel cell in position units, 16384 / wheelVisible, so the visible cells
     * together span about 16384 units.
     */
    private int wheelItemHeight;
    
    /**
     * Added to wheelPosition each frame; a key adds half a cell, and drawWheel halves it on every
     * frame that ends off-centre.
     */
    private int wheelVelocity;
    private int wheelPosition;
    private int wheelItemCount;
    
    /**
     * Centre of the wheel on screen; name entry moves wheelCenterX onto the letter being edited.
     */
    private int wheelCenterX;
    private int wheelCenterY;
    
    private int wheelAnchor;
    /**
     * Pixel radius of the wheel's vertical spread: 50 on the menu and 30 for name entry.
     */
    private int wheelRadius;
    
    /**
     * Label index shown in the middle cell; drawWheel updates it only while wheelVelocity is below
     * 32, and the key handlers use it as the current choice.
     */
    private int wheelIndex;
    
    
    
    
    // --- Scoreboard
    private int scoreCount = 6;

    /**
     * Score table as parallel name and score arrays in descending score order; insertScore keeps
     * that order, and loadRecords and saveRecords persist it.
     */
    private String[] scoreNames = new String[scoreCount];
    private int[] scoreValues = new int[scoreCount];
    
    /**
     * Rows holding the newest entries of player 0 and player 1, or -1; drawScoreBoard draws those
     * rows in a changing color.
     */
    private int newScoreRow = -1;
    private int secondScoreRow = -1;
    
    
    // --- Name entry
    private int letterCount = 6;
    private int letterSpacing = 20;

    /**
     * Index of the player whose name is being entered or whose turn it is in the quiz; it is also
     * the slot used in playerNames, roundScores and jokerMasks.
     */
    private int nameSlot = 0;
    /**
     * Position of the letter being edited, 0 to letterCount - 1.
     */
    private int letterCursor = 0;
    
    /**
     * Names of players 0 and 1, from the record or string table entry 35; name entry pads them to
     * six letters and enterQuiz trims them.
     */
    private String[] playerNames;

    
    
    private Image arrowUp;
    private Image arrowDown;
    
    private Image leftButton;
    private Image rightButton;
    
    private Image cornerFiller;
    private Image jokerBadge;
    
    private Image wheelTopFade;
    private Image wheelBottomFade;
    
    
    /**
     * Eight icons filled by loading steps 13 to 20: slots 0 to 3 hold the four jokers and 4 to 7
     * their highlighted forms.
     */
    private Image[] jokerIcons;
    /**
     * Label backgrounds made by buildLabel: A for the score with five digits, B for the question
     * points with three.
     */
    private Image labelImageA;
    private Image labelImageB;
    
    
    /**
     * Six frame images placed by drawFrame: 0 to 3 are the corners, and 4 and 5 the left and right
     * edge tiles.
     */
    private Image[] frameTiles;
    
    /**
     * Colors of the two top and two bottom border lines, shared by drawFrame and buildLabel.
     */
    private int borderTopColor = 9737452;
    private int borderTopShade = 4210818;
    private int borderBottomColor = 4737174;
    private int borderBottomShade = 263232;
    
    /**
     * Start and end colors passed to BitmapFont.gradient for the shaded side lines of the frame
     * and the labels.
     */
    private int panelColorA = 1579069;
    private int panelColorB = 1579069;
    private int panelEdgeA = 10461144;
    private int panelEdgeB = 10461144;
    
    
    /**
     * Pixel offset of scrolled content; handleScrollKey and handleAnswerKey keep it within 0 to
     * scrollBoundHeight - innerHeight.
     */
    private int scrollY = 0;
    private int scrollStep = 8;
    
    
    // --- Question state
    private int selectedRow = 0;
    /**
     * Zero-based question number; nextQuestion raises it only when the turn comes back to player
     * 0, so in a two-player game both players answer the same question.
     */
    private int roundIndex = 0;
    
    /**
     * True while the joker bar is active; up and down then do nothing, and left and right move
     * jokerCursor.
     */
    private boolean jokerBarOpen = false;
    /**
     * Marks that play ends for the current player; a wrong answer sets it, the last question
     * forces it, and the feedback and results steps read it.
     */
    private boolean gameOver = false;
    /**
     * True from the moment a joker is used until its result is confirmed; meanwhile the answer
     * list shows the result box instead of the list.
     */
    private boolean jokerResultShown = false;
    
    /**
     * Answer rows struck out by joker 0, or -1; reset for each question.
     */
    private int struckRowA = -1;
    private int struckRowB = -1;
    
    /**
     * The question wrapped to the inner width, one entry per line.
     */
    private String[] questionLines;
    private String[] answerTexts = new String[4];
    
    /**
     * Points a correct answer to the current question adds to the score.
     */
    private int roundPoints;
    private int correctAnswer = 0;
    
    /**
     * The player who went out most recently; drawResults names the other one and handleResultsKey
     * switches to that one.
     */
    private int activePlayer = 0;
    
    /**
     * Per player, true once a wrong answer has ended that player's game.
     */
    private boolean[] playerOut = new boolean[2];
    
    /**
     * Score of each player; during feedback it counts up towards pendingPoints, and nextQuestion
     * and startRoundEnd set it to pendingPoints.
     */
    private int[] roundScores = new int[2];
    
    /**
     * Height of the pop-up box; the intro and feedback steps grow it by 8 per frame and
     * evaluateAnswer resets it to 0.
     */
    private int boxHeight = 0;
    

    
    
    
    // --- Text reveal state
    public boolean chromeDrawn = false;

    private int lineIndex;
    /**
     * The line being typed and the number of lines to type; startTyping may limit lineCount to
     * what fits in the frame.
     */
    private int lineCount;
    
    /**
     * Size at which each new letter starts during typing before it shrinks to lineHeight.
     */
    private int letterStartSize = BitmapFont.largeSize;
    /**
     * Where the next letter is drawn during typing; drawAnswerList and layoutAnswers also reuse
     * penY as their running y.
     */
    private int penX;
    private int penY;
    
    private boolean typingDone;
    private int letterSize;
    private int charInLine;
    
    
    /**
     * For each of the four answers, the line on which it starts, counted from the top of the
     * question text; layoutAnswers fills it and handleAnswerKey uses it to move the selection
     * while scrolling.
     */
    private int[] answerRowTops;
    
    
    
    
    
    
    /**
     * Size of the whole scrollable content, never below innerHeight; the arrows appear and
     * scrolling works only when scrollBoundHeight exceeds innerHeight.
     */
    private int scrollBoundWidth;
    private int scrollBoundHeight;
    
    /**
     * Joker under the cursor while the joker bar is open, 0 to 3.
     */
    private byte jokerCursor = 0;
    /**
     * Per player, bit i set means joker i is still available; enterQuiz sets 15, all four bits.
     */
    private byte[] jokerMasks = new byte[2];

    
    
    /**
     * Joker used on the current question, or -1; key 8 opens the bar only while it is -1, so at
     * most one joker is used per question.
     */
    private int pickedJoker = -1;
    /**
     * Score the current player will have once this question is settled.
     */
    private int pendingPoints = 0;
    

    /**
     * scrollY at the last full repaint of a scrolled view; setting it to -1 makes the next frame
     * redraw.
     */
    public int lastScrollY = -1;
    
    
    
    private static final byte textSize = BitmapFont.smallSize;
    
    /**
     * Label metrics written by buildLabel and read by drawLabel; each call overwrites them, and
     * both calls give the same padding, digit width and height.
     */
    private static int labelPadX = 0;
    private static int labelPadY = 0;
    private static int labelHeight = 0;
    private static int labelBoxWidth = 0;
    private static int digitWidth = 0;

    
    /**
     * Whether the last chosen answer was correct; it drives the count-up in drawFeedback and the
     * choice of the closing page.
     */
    private boolean isCorrect = false;
    
    
    
    
    /**
     * x of a detail line too wide for the screen; drawBox moves it 4 pixels left per frame and
     * sets it back to viewWidth once it has travelled past its own width.
     */
    private int slideX = 0;
    
    
    /**
     * Title, optional detail and bar color of the answer feedback, set by evaluateAnswer.
     */
    public String feedbackTitle;
    public String feedbackDetail = null;
    
    
    public int feedbackColor;
    
    /**
     * Time in milliseconds after which the question intro starts typing or the feedback moves on.
     */
    private static long deadline;
    
    private static final byte smallTextSize = BitmapFont.smallSize;
    
    /**
     * Line height used by the font demo, changed with keys 1 and 2.
     */
    private int demoLineHeight;
    
    
    /**
     * Keeps the size in the static fields, then init runs the entry method of the start screen.
     */
    public QuizCanvas(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        savedWidth = width;
        savedHeight = height;
        init();
    }

    
    /**
     * Does one piece of non-drawing work per call: one loading step on screen 9 once the intro
     * animation is done, and one prepared page on quiz step 29.
     */
    public void update() {
        if (!running) {
            return;
        }
        switch(screen) {
            case 9:
            	if(introDone){
            		loadAssetStep();	
            	}
                break;
            case 2:
                switch(subScreen) {
	            	case 29:
	            	    nextPage();
	                    break;
                }
                break;
        }
    }
    
    /**
     * Prepares one page per update call, for pageIndex 0 through questionCount + 1, then stops.
     * enterQuiz sets -1, so nothing is prepared until drawPreparation moves it to 0.
     */
    private void nextPage(){
    	// Example: with questionCount 10, pages 0 to 11 are prepared; pageIndex then rests at 12,
    	// and drawPreparation sees that it is past questionCount + 1.
    	if(pageIndex > -1 && pageIndex <= StringTable.questionCount + 1){
	       	StringTable.prepareStep(pageIndex);
	       	
	    	pageIndex = pageIndex + 1;
    	}
    }

    /**
     * Draws the current screen; it runs every frame, so draw methods animate by changing state
     * while they draw.
     */
    public void paint(Graphics g) {
        if (!running) {
            return;
        }
        
        graphics = g;
        // Each frame starts with a full-screen clip, since several draw methods narrow it for
        // scrolled content.
        graphics.setClip(0, 0, viewWidth, viewHeight);

        if(font != null){
        	// The font draws through the Graphics of the current paint call; it is still null
        	// during the pixel animation.
        	font.setGraphics(graphics);
        }
        
        
        
        // Both offsets advance once per painted frame, even on screens that do not use them.
        wobbleOffset += wobbleStep;
        if(wobbleOffset > 4 || wobbleOffset < -4){
        	wobbleStep = wobbleStep * -1;
        }
        
        
        pulseOffset += pulseStep;
        if(pulseOffset > 40 || pulseOffset < -40){
        	pulseStep = pulseStep * -1;
        }
        
        switch(screen) {
            case 1: // main menu
                drawMainMenu();
                break;
            case 2: // quiz
                drawSubScreen();
                break;
            case 3:
                drawClosingPage();
                break;
            case 4: // high scores
                drawScoreBoard();
                break;
            case 5:
                drawScrollingBanner();
                break;
            case 6:
                drawPageText();
                break;
            case 7:
            	drawVersionScreen();
            	break;
            case 8: // name entry
            	drawNameEntry();
            	break;
            case 9: // loading
                drawIntroAnimation();
                break;
            case 10: // message
            	drawMessageScreen();
            	break;
            case 11: // exit
                // The exit screen stops the loop instead of drawing.
                running = false;
                break;
            case 100:
        		drawFontDemo();
            	break;
        }
    }

    /**
     * Keeps the key in pendingKey while the current screen's handler runs, then clears it.
     */
    public void onKey(int key) {
        if (!running) {
            return;
        }
        pendingKey = key;
        switch(screen) {
            case 1:
                handleMenuKey();
                break;
            case 2:
                handleQuizKey();
                break;
            case 3:
            case 4:
            case 6:
            case 7:
                handleScrollKey();
                break;
            case 8:
                handleNameKey();
                break;
            case 9:
                // During the intro, keys only matter once loading has finished.
                finishIntro();
                break;
            case 10:
            	handleMessageKey();
            	break;
            case 11:
                running = false;
                break;
            case 100:
            	handleFontDemoKey();
            	break;
            default:
                // A screen without its own key handler, such as the scrolling banner (5), returns
                // to the menu on any key.
                if(pendingKey != -1){
                	showMainMenu();
                }
                break;
        }

        pendingKey = -1;
    }

    private void init() {
        enterScreen();
    }

    /**
     * Runs the entry method of the screen just assigned; screens 3, 10 and 11 are set up by their
     * callers and have no case here.
     */
    private void enterScreen() {
        switch(screen) {
            case 1:
                showMainMenu();
                break;
            case 2:
                enterQuiz();
                break;
            case 4:
            	enterScoreScreen();
                break;
            case 5:
            	loadScrollText();
            	break;
            case 6:
                prepareTextScroll();
                break;
    	    case 7:
    	    	loadVersionText();
    	    	break;
            case 8:
            	initLetterPicker();
            	break;
            case 9:
                loadPixelData();
                break;
            // Reached as the return screen of the reset question on the score table: it replaces
            // the table with defaults, saves it and returns to the menu.
            case 41:
            	initScores();
            	saveRecords();
                showMainMenu();
                break;
            case 100:
            	initFontDemo();
            	break;
        }
    }

    /**
     * Reads the record in the layout saveRecords writes: six 4-byte big-endian scores, six names
     * each as a length byte and that many bytes, two player names in the same way, and one byte
     * for fresh.
     */
    private void loadRecords() {
        byte[] data = readRecord();
        // Any failure, such as a null array when no record exists or a record that is too short,
        // falls back to the default scores and names and writes them.
        try {
            int index = 0;
            scoreValues = new int[scoreCount];
            for(int i = 0; i < scoreCount; ++i) {
                scoreValues[i] = (data[index++] & 0xFF) << 24;
                scoreValues[i] |= (data[index++] & 0xFF) << 16;
                scoreValues[i] |= (data[index++] & 0xFF) << 8;
                scoreValues[i] |= (data[index++] & 0xFF);
            }
            scoreNames = new String[scoreCount];
            for(int i = 0; i < scoreCount; ++i) {
                int length = data[index++] & 0xFF;
                // Bytes become chars through the platform's default encoding, so a name reads back
                // unchanged only if each of its chars fits one byte.
                scoreNames[i] = new String(data, index, length);
                index += length;
            }
            playerNames = new String[2];
            for(int i = 0; i < 2; ++i) {
                int length = data[index++] & 0xFF;
                playerNames[i] = new String(data, index, length);
                index += length;
            }
            fresh = data[index++] != 0;
        } catch(Exception ex) {
            initScores();
            saveRecords();
        }
    }

    // Serialize scores and flag to storage.
    private void saveRecords() {
        // Four bytes per score, a length byte plus the characters for each name, and one byte for
        // fresh. Example: six 5-letter names and two 4-letter player names give 24 + 36 + 10 + 1 =
        // 71 bytes.
        int size = scoreCount << 2;
        for(int i = 0; i < scoreCount; ++i) {
            size += scoreNames[i].length() + 1;
        }
        for(int i = 0; i < 2; ++i) {
            size += playerNames[i].length() + 1;
        }
        size += 1;
        byte[] data = new byte[size];
        int pos = 0;
        for(int i = 0; i < scoreCount; ++i) {
            data[pos++] = (byte) ((scoreValues[i] >> 24) & 0xFF);
            data[pos++] = (byte) ((scoreValues[i] >> 16) & 0xFF);
            data[pos++] = (byte) ((scoreValues[i] >> 8) & 0xFF);
            data[pos++] = (byte) (scoreValues[i] & 0xFF);
        }
        for(int i = 0; i < scoreCount; ++i) {
            int length = scoreNames[i].length();
            // The length goes into one byte and each char into its low 8 bits, so a char above 255
            // loses its high bits and a length above 255 wraps.
            data[pos++] = (byte) length;
            for(int j = 0; j < length; ++j) {
                data[pos++] = (byte) scoreNames[i].charAt(j);
            }
        }
        for(int i = 0; i < 2; ++i) {
            int length = playerNames[i].length();
            data[pos++] = (byte) length;
            for(int j = 0; j < length; ++j) {
                data[pos++] = (byte) playerNames[i].charAt(j);
            }
        }
        data[pos++] = fresh ? (byte) 1 : (byte) 0;
        writeRecord(data);
    }
    
    /**
     * Runs the loading step for stepIndex and then advances it. Exceptions are swallowed, so a
     * file that fails to load leaves its field null and loading still goes on to the next step.
     */
    private void loadAssetStep() {
        try {
            switch(stepIndex) {
                case 0:
                    // Step 0 creates the font from two resources before anything else draws text.
                    font = new BitmapFont("/f00.vfd");
                    font.load(StringTable.readFontData("/f00.chr"));
                    
                    ResourceLoader.preload();
                    
                    break;
                case 1:
                	StringTable.stopAll();
                	break;
                case 2:
                	StringTable.playSample("/t01");
                	break;
                case 3:
                	StringTable.playTrack("/t02");
                	break;
                case 5:
                	// The background and header file names include StringTable.imageSuffix().
                	backgroundImage = ResourceLoader.loadImage("g01__" + StringTable.imageSuffix() + ".png");
                	break;
                case 6:
                	headerImage = ResourceLoader.loadImage("g02__" + StringTable.imageSuffix() + ".png");
                	break;
                case 7:
                	arrowUp = ResourceLoader.loadImage("g03.png");
                	break;
                case 8:
                	arrowDown = ResourceLoader.loadImage("g04.png");
                	break;
                case 9:
                	leftButton = ResourceLoader.loadImage("g05.png");
                	break;
                case 10:
                	rightButton = ResourceLoader.loadImage("g06.png");
                	break;
                case 11:
                	jokerBadge = ResourceLoader.loadImage("g07.png");
                	
                	contentWidth = viewWidth - 12;
                	// contentHeight leaves room for a small text line and half the joker badge;
                	// the badge is later drawn with its top half its height above the frame's
                	// bottom edge, so it sits across that edge.
                	contentHeight = viewHeight - 12 - smallTextSize - 1 - (jokerBadge.getHeight()>>1);
                	
                    innerWidth = contentWidth - 4;
                    innerHeight = contentHeight - 4;
                	
                	break;
                case 12:
                	jokerIcons = new Image[8];
                	// Set to -1 so the pre-increment in steps 13 to 20 fills slots 0 to 7.
                	pageIndex = -1;
            		break;
            	case 13:
            	case 14:
            	case 15:
            	case 16:
            	case 17:
            	case 18:
            	case 19:
            	case 20:
            		++pageIndex;
                	// The file digits are index % 4 then index / 4, so images 4..7 are the
                	// highlighted forms of jokers 0..3 used by drawJokerBadge.
                	jokerIcons[pageIndex] 
                	   = ResourceLoader.loadImage("j" + (pageIndex % 4) + (pageIndex / 4) + ".png");
                	break;
                case 24:
                	frameTiles = new Image[6];
                	// Again -1, so steps 25 to 30 fill frameTiles 0 to 5 from g20.png to g25.png.
                	pageIndex = -1;
            		break;
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
            		++pageIndex;
                	frameTiles[pageIndex] 
                  	   = ResourceLoader.loadImage("g2" + pageIndex + ".png");
            		break;
            }
        } catch(Exception e) { }

        // Stops at stepCount, since drawIntroAnimation and finishIntro test for equality.
        if(stepIndex < stepCount) {
            ++stepIndex;
        }
    }

    /**
     * Draws value out of max as a bar 20 pixels in from each side, height pixels tall at y, filled
     * and covered by a grid of white lines every other pixel. max must not be 0.
     */
    private void drawProgressBar(int height, int y, int value, int max) {
    	int pad = 20;
    	
        // Example: viewWidth 176 gives barWidth 136; value 15 of 31 gives (136 << 7) / 31 = 561,
        // times 15 is 8415, and shifted right by 7 that is 65 pixels filled.
        int barWidth = viewWidth - pad - pad;

        // Fixed-point scaling for (0, max) -> (0, barWidth).
        int filled  = ((barWidth<<7) / max) * value >> 7;

        graphics.setColor(0x000066);
        graphics.fillRect(pad - 3, y - 1, barWidth + 5, height + 2);

        graphics.setColor(0xFFFFFF);
        graphics.fillRect(pad - 2, y, barWidth + 3, height);

        graphics.setColor(0x000066);
        graphics.fillRect(pad, y + 2, filled, height - 4);

        graphics.setColor(0xFFFFFF);
        // Vertical white lines cover only the filled part, the horizontal ones the full width.
        for( int x = 1; x < filled; x = x + 2){
        	graphics.drawLine(pad + x, y + 2, pad + x, y + height - 2);
        }
        
        for( int x = 1; x < (height - 4); x = x + 2){
        	graphics.drawLine(pad, y + 2 + x, pad + barWidth, y + 2 + x);
        }
        
    }
    
	/**
	 * Redrawn every frame, so the banner text pulses with pulseOffset.
	 */
	private void drawMessageScreen() {
        showBanner(message, 0xFFFF00, 100);
    	
    	drawSoftKeys(graphics, StringTable.get((byte) 27), StringTable.get((byte) 28));
	}

	private void handleMessageKey() {
        
		// Key 6 confirms: the target screen is entered through enterScreen, for example 41 to
		// reset the scores; 11 has no entry case, so paint then stops the loop.
		if(pendingKey == 6) {
			screen = returnScreen;
			enterScreen();
		}

		// Key 7 cancels and returns to the screen that asked.
		if(pendingKey == 7) {
			screen = previousScreen;
			
			// Screen 2 is not re-entered, since enterQuiz would restart the game; the quiz resumes
			// at its current subScreen instead.
			if(screen != 2){
				enterScreen();
			}
		}
		
	}
	

	/**
	 * Remembers the current screen for key 7 and targetScreen for key 6, then shows the message
	 * screen.
	 */
	private void showMessage(String messageText, int targetScreen) {
		
		message = messageText;
		
		previousScreen = screen;
		
		returnScreen = targetScreen;
		
		screen = 10;
	}
	
    /**
     * Draws the title and the centred versionLines in the frame, both shifted up by scrollY and
     * clipped to the inner area, plus scroll arrows when the text is taller than that area.
     */
    private void drawVersionScreen() {
        graphics.setClip(0, 0, viewWidth, viewHeight);

        drawScreenChrome(null, null, StringTable.get((byte) 15));
        
        drawFrame();

        int topX = margin + 3;
        int topY = margin + 3;
        
        graphics.setClip(
        	topX + 2, 
        	topY + 2, 
        	innerWidth, 
        	innerHeight);
        
        font.setColors(0, 0x000066, 0, 0);
        
        font.setStyle(21);
      
        
        font.drawText(StringTable.get((byte) 10), 
        		topX + 2, topY - scrollY + 2, 
        		BitmapFont.mediumSize, 
        		0xFFFFFF, 
        		Graphics.TOP | Graphics.LEFT);
        
        
        // Text lines
        int offset = 2 + BitmapFont.mediumSize;
        
        // Centre of the inner area relative to topX, where the lines are drawn with an HCENTER
        // anchor.
        int xOffset = (contentWidth - 4) >> 1;

        for(int i = 0; i < versionLines.length; ++i) {
        	String text = versionLines[i];
        	
            font.setStyle(16);
            
			font.drawText(text, topX + xOffset, topY - scrollY + offset, 
					lineHeight, 
					0, 
					Graphics.TOP | Graphics.HCENTER);
            
            offset += lineHeight;
        }

        graphics.setClip(0, 0, viewWidth, viewHeight);

        
        // The arrows lie outside the inner area, so the full clip is restored before they are
        // drawn.
        if(scrollBoundHeight > innerHeight){
        	graphics.drawImage(
        		arrowUp, 
        		viewWidth - margin, 
        		topY + 2, 
        		Graphics.TOP | Graphics.RIGHT);
        	  
        	graphics.drawImage(
	    		arrowDown, 
	    		viewWidth - margin, 
	    		topY + contentHeight - 2, 
	            Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    /**
     * Builds versionLines on the first call only, then sets the scroll height and shows screen 7.
     */
    private void loadVersionText() {
        try {
        	if(versionLines == null){
		        String midletVersion = Quiz.midlet.getAppProperty("MIDlet-Version");
		        if(midletVersion != null) {
		        	// The bars become line breaks after split, so a known version adds a "Version"
		        	// line and the version itself; without one the marker is simply removed.
		        	midletVersion = "|Version|" + midletVersion + "|";
		        } else {
		        	midletVersion = "";
		        }
		        
		        String versionText = StringTable.get((byte) 29);
		        
		        // replaceAll swaps the whole marker, bars included, and repeats until no marker is
		        // left.
		        versionText = replaceAll(versionText, "|$VER$|", midletVersion);
		        
		        versionLines = StringTable.split(versionText, '|');
        	}
        	
            // All lines plus the title and 9 pixels of padding, at least innerHeight. Example: ten
            // lines of 12 pixels and a 16 pixel title give 120 + 16 + 9 = 145.
            int totalHeight = versionLines.length*lineHeight + BitmapFont.mediumSize + 5 + 4;

            if(totalHeight < innerHeight) {
            	totalHeight = innerHeight;
            }
            
            scrollBoundWidth = contentWidth - 4;
            scrollBoundHeight = totalHeight;

        } catch(Exception e) { }
        
        scrollY = 0;
        screen = 7;
    }

	/**
	 * Moves each row's text pair left by its speed and refills a row once its large text has left
	 * the screen on the left.
	 */
	private void drawScrollingBanner() {
		// Short screens show only the first row.
		if(viewHeight < 160){
			rowCount = 1;
		}
		
		graphics.setClip(0, 0, viewWidth, viewHeight);
        drawScreenChrome(null, null, StringTable.get((byte) 15));
        
        drawFrame();
        
        int offset = 2 + BitmapFont.mediumSize + BitmapFont.smallSize;
        
        int verticalOffset = 6 + ((2 + BitmapFont.mediumSize) << 1);

        for(int row = 0; row < rowCount; ++row) {
        	graphics.setClip(8, 8, contentWidth - 4, contentHeight - 4);
        	
        	font.setStyle(16);
			// The small text ends at the row's y with a BOTTOM anchor and the large text starts
			// there with a TOP anchor, so the two stack.
			font.drawText(pageTexts[rowTextIndex[row]], 8 + (rowScrollX[row]>>5), verticalOffset + row * offset, BitmapFont.smallSize, 0, Graphics.BOTTOM | Graphics.LEFT);
            
        	font.setStyle(17);
            font.setColors(0, 0x000066, 0, 0);
            font.drawText(pageTexts[rowTextIndex[row]+1], 8 + (rowScrollX[row]>>5), verticalOffset + row * offset, BitmapFont.mediumSize, 0xFFFFFF, Graphics.TOP | Graphics.LEFT);
            
            rowScrollX[row] = rowScrollX[row] - rowSpeed[row];
            
            // Once the right end of the large text is left of x 0, the row starts again at the
            // right edge with a new speed of 64 to 256, which is 2 to 8 pixels per frame.
            if(rowScrollX[row]>>5 < -font.measureText(pageTexts[rowTextIndex[row]+1], BitmapFont.mediumSize)) {
            	
            	rowScrollX[row] = viewWidth<<5;
                rowSpeed[row] = randomRange(64, 256);
				// Skips ahead by rowCount pairs so the rows show different pairs; with three rows
				// and 12 texts, row 0 shows the pair at 0, then 6, then 0 again.
				rowTextIndex[row] = rowTextIndex[row] + 2*rowCount;
				rowTextIndex[row] = rowTextIndex[row] % pageTexts.length;
            }
        }
        
        font.setColors(0, 0x000066, 0, 0);
        font.setStyle(21);
        font.drawText(StringTable.get((byte) 8), 10, 10, BitmapFont.mediumSize, 0xFFFFFF, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Splits the banner texts, places the rows beyond the right edge and shows screen 5.
	 */
	private void loadScrollText() {
        try {
        	pageTexts = StringTable.split(StringTable.get((byte) 30), '|');
        } catch(Exception e) { }

        for(int i = 0; i < rowScrollX.length; ++i) {
            // Rows start half a screen apart so they come in one after another; on a 176 pixel
            // screen at x 176, 264 and 352, stored in 1/32 pixel.
            rowScrollX[i] = (viewWidth + (viewWidth >> 1) * i)<<5;
            rowTextIndex[i] = i * 2;
            rowSpeed[i] = randomRange(64, 256);
        }
        screen = 5;
	}

	/**
	 * Repaints only when scrollY differs from lastScrollY; prepareTextScroll sets lastScrollY to
	 * -1 so that the first frame draws.
	 */
	private void drawPageText() {
		if(lastScrollY != scrollY) {
	        graphics.setClip(0, 0, viewWidth, viewHeight);
	
	        drawScreenChrome(null, null, StringTable.get((byte) 15));
	        drawFrame();
	        
	
	        int topX = margin + 3;
	        int topY = margin + 3;
	        
	        graphics.setClip(
	        	topX + 2, 
	        	topY + 2, 
	        	innerWidth, 
	        	innerHeight);
	        
	        font.setColors(0, 0x000066, 0, 0);
	        font.setStyle(21);
	        
        	font.drawText(StringTable.get((byte) 9), 
        			topX + 2 + 2, 
        			topY - scrollY + 2 + 2, 
        			BitmapFont.mediumSize, 
        			0xFFFFFF, 
        			Graphics.TOP | Graphics.LEFT);
	
        	
        	int offset = 2 + BitmapFont.mediumSize + lineHeight;
        	
	        
			int horizontalOffset = topX + 6 + 2;
			
			int verticalOffset = topY - scrollY + 2 + offset;

			
			font.setStyle(16);
        	
			String textPad = StringTable.get((byte) 31);
        	
        	// Wrapped with the same width and line height as in prepareTextScroll, so the line
        	// count matches scrollBoundHeight.
        	String wrapText = wrapText(textPad, contentWidth - 4 - 2 - 5, lineHeight);
        	
        	String[] textLines = StringTable.split(wrapText, '\n');
        	
        	for(int i = 0; i < textLines.length; ++i, offset += lineHeight, verticalOffset += lineHeight) {
        		
				font.drawText(textLines[i], horizontalOffset, verticalOffset, lineHeight, 0, Graphics.TOP | Graphics.LEFT);
            }
	
	        
	        graphics.setClip(0, 0, viewWidth, viewHeight);
	
	        if(scrollBoundHeight > innerHeight){
	        	graphics.drawImage(
	        		arrowUp, 
	        		viewWidth - margin, 
	        		topY + 2, 
	        		Graphics.TOP | Graphics.RIGHT);
	        	  
	        	graphics.drawImage(
	    			arrowDown, 
	    			viewWidth - margin, 
	    			topY + contentHeight - 2, 
	                Graphics.BOTTOM | Graphics.RIGHT);
	        }
	        
	        lastScrollY = scrollY;
        }
    }

    /**
     * Shared key handler for the closing page, the score table, the text page and the version
     * screen.
     */
    private void handleScrollKey() {
        switch(pendingKey) {
            // Keys 1 and 2 scroll by scrollStep within 0 to scrollBoundHeight - innerHeight, or
            // pin scrollY to 0 when everything fits. Example: height 145, inner 100 and scrollY
            // 40: key 2 gives 48, clamped to 45.
            case 1:
            	
            	if(scrollBoundHeight > innerHeight){
	                scrollY = scrollY - scrollStep;
	                if(scrollY < 0) {
	                    scrollY = 0;
	                }
            	} else {
            		scrollY = 0;
            	}
                break;
                
            case 2:
            	if(scrollBoundHeight > innerHeight){
	                scrollY = scrollY + scrollStep;
                
	                if(scrollY > (scrollBoundHeight - innerHeight)) {
	                    scrollY = scrollBoundHeight - innerHeight;
	                }
            	} else {
            		scrollY = 0;
            	}
                break;
                
            case 6:
	            // On the score table only, key 6 asks whether to reset it, which leads to screen
	            // 41 when confirmed.
	            if(screen == 4){
	                showMessage(StringTable.get((byte) 32), 41);
	                chromeDrawn = false;
	            }
                break;
                
            default:
                // Any key other than 1, 2 and 6 returns to the menu.
                showMainMenu();
                break;
        }
    }

    /**
     * Measures the wrapped text page to set the scroll height, then shows screen 6.
     */
    private void prepareTextScroll() {
        font.setStyle(16);
        
        try {
        	String text = StringTable.get((byte) 31);
        	
        	String wrapText = wrapText(text, contentWidth - 4 - 2 - 5, lineHeight);
        	
        	String[] lines = StringTable.split(wrapText, '\n');
        	
	        // One line more for the gap drawPageText leaves below the title.
	        int lineCount = lines.length + 1;
	
	        int totalHeight = lineCount*lineHeight + BitmapFont.mediumSize + 5 + 4;
	
	        if(totalHeight < innerHeight) {
	            totalHeight = innerHeight;
	        }
	
	        scrollBoundWidth = contentWidth - 4;
	        
	        scrollBoundHeight = totalHeight;
	        
        } catch(Exception e) { }
        
        lastScrollY = -1;
        
        scrollY = 0;
        
        screen = 6;
    }

    /**
     * While introDone is false, each colored pixel is drawn as a square of its pixelDecay size on
     * a grid scaled by that size and centred on the screen, so the squares shrink and close in on
     * their places. Afterwards it shows the loading bar and, once loading ends, builds the labels
     * and opens the menu.
     */
    private void drawIntroAnimation() {
        if(!introDone) {
        	
            graphics.setClip(0, 0, viewWidth, viewHeight);
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(0, 0, viewWidth, viewHeight);
            
            boolean done = true;
            
            for(int i = 0; i < pixelCount; ++i) {
            	
                int p = pixelOrder[i];
                
                int decay = pixelDecay[p];
                
                // Each frame a pixel shrinks by 2 down to 1; any pixel still above 1 keeps the
                // animation running.
                if(decay > 1) {
                    decay = decay - 2;
                    
                    if(decay < 1) {
                        decay = 1;
                    }
                    
                    done = false;
                }
                pixelDecay[p] = decay;
                
                // A size of 33 or more means the pixel has not appeared yet. Start sizes are 32 +
                // n / 16 and drop by 2 before this test, so the first 48 picks appear in the first
                // frame and 32 more in each frame after that.
                if(decay < 33) {
                    
                	// The grid is scaled by the pixel's size and centred: at size 1 each pixel
                	// sits at its own place, and at larger sizes further out from the centre.
                	int offsetX = (viewWidth - decay * gridWidth) >> 1;
                	
                    int offsetY = (viewHeight - decay * gridHeight) >> 1;

                    int x = offsetX + p % gridWidth * decay;
                    int y = offsetY + p / gridWidth * decay;
                    
                    // Squares entirely off the screen are skipped.
                    if(x > -decay && y > -decay && x < viewWidth && y < viewHeight) {
                        graphics.setColor(pixelColors[p] & 0xFFFFFF);
                        graphics.fillRect(x, y, decay, decay);
                    }
                }
            }
            if(done) {
                introDone = true;
            }
        } else {
            // Loading has finished: the labels are built, the question text is placed below them,
            // the pixel data is freed and the menu opens.
            if(stepIndex == stepCount) {
                buildLabel(StringTable.get((byte) 19) + ": ", 5, 0);
                buildLabel(StringTable.get((byte) 16) + " 00: ", 3, 1);
                
                // Two labels with 2 pixels between them, less 8; a label 18 pixels tall gives 3 +
                // 40 - 8 = 35.
                topOffset = margin + (2 + labelHeight) * 2 - 2 - 6;
                
                clearPixelData();
                loadRecords();
                showMainMenu();
            } else {
                // Loading progress, with the bar a quarter of the screen height above the bottom
                // edge.
                drawProgressBar(13, viewHeight - (viewHeight >> 2), stepIndex - 1, stepCount);
            }
        }
    }

    /**
     * A key skips straight to the menu, but only once loading has finished.
     */
    private void finishIntro() {
        if(pendingKey != -1 && stepIndex == stepCount) {
            clearPixelData();
            loadRecords();
            showMainMenu();
        }
    }

    /**
     * Reads the intro image as width and height in big-endian ints, followed by one 4-byte color
     * per pixel, and gives the colored pixels random start sizes. A failure leaves the data as far
     * as it got, and screen 9 is shown either way.
     */
    private void loadPixelData() {
        try {
        	int i = 0;
        
        	byte[] data = ResourceLoader.readBytes("/g00.bin");
        
        	gridWidth = (data[i++] & 0xFF) << 24;
	        gridWidth |= (data[i++] & 0xFF) << 16;
	        gridWidth |= (data[i++] & 0xFF) << 8;
	        gridWidth |= (data[i++] & 0xFF);
	        gridHeight = (data[i++] & 0xFF) << 24;
	        gridHeight |= (data[i++] & 0xFF) << 16;
	        gridHeight |= (data[i++] & 0xFF) << 8;
	        gridHeight |= (data[i++] & 0xFF);
	        
	        pixelColors = new int[gridWidth * gridHeight];
	        pixelDecay = new int[gridWidth * gridHeight];
	        pixelOrder = new int[gridWidth * gridHeight];
	        
	        int[] pixelRemaining = new int[gridWidth * gridHeight];

	        int pos = 0;
        
	        while(i < data.length) {
	            pixelColors[pos] = (data[i++] & 0xFF) << 24;
	            pixelColors[pos] |= (data[i++] & 0xFF) << 16;
	            pixelColors[pos] |= (data[i++] & 0xFF) << 8;
	            pixelColors[pos] |= (data[i++] & 0xFF);
	            ++pos;
	        }
	        int color = 0;
	        
	        pixelCount = 0;
	        for(int k = 0; k < pixelColors.length; ++k) {
	            color = pixelColors[k] & 0xFFFFFF;
	            pixelDecay[k] = -1;
	            // Black and white pixels are not animated and keep -1.
	            if(color != 0 && color != 0xFFFFFF) {
	                pixelOrder[pixelCount] = k;
	                pixelRemaining[pixelCount] = k;
	                ++pixelCount;
	            }
	        }
	        remainingPixels = pixelCount;
	        // Give each colored pixel a random start delay.
	        for(int n = 0; n < pixelCount; ++n) {
	            // Picks one of the pixels not yet picked and removes it by shifting the later ones
	            // down; the n-th pick gets start size 32 + n / 16, so the image fills in in random
	            // order.
	            int j = randomRange(0, remainingPixels - 1);
	            pixelDecay[pixelRemaining[j]] = 32 + (n >> 4);
	            for(int m = j; m < remainingPixels + 1; ++m) {
	                pixelRemaining[m] = pixelRemaining[m + 1];
	            }
	            --remainingPixels;
	        }
        
        } catch(Exception e) { }
        
        // The font demo also calls this to go back to the intro.
        screen = 9;
    }

    private void clearPixelData() {
        pixelColors = null;
        pixelDecay = null;
        pixelOrder = null;
    }

    
    
    /**
     * Background, soft keys, header image and then the menu wheel on top.
     */
    private void drawMainMenu() {
    	graphics.setClip(0, 0, viewWidth, viewHeight);
        
        drawScreenChrome(null,  StringTable.get((byte) 13), StringTable.get((byte) 11));
        
        if(headerImage != null){
        	graphics.drawImage(headerImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
        
    	drawWheel();
    }

    private void handleMenuKey() {
        switch(pendingKey) {
	    	case 1:
	    		// Keys 1 and 2 push the wheel by half a cell in opposite directions; drawWheel
	    		// then halves the speed each frame.
	    		wheelVelocity = wheelVelocity + (wheelItemHeight>>1);
	    		break;
	    	
            case 2:
            	wheelVelocity = wheelVelocity + (-wheelItemHeight>>1);
                break;
                
            case 3:
            case 6:
            	
            	// The item in the middle cell decides the action.
            	wheelSelect = wheelIndex;
            	wheelVelocity = 0;
            	
                // The cases follow the label order set in showMainMenu.
                switch(wheelSelect) {
                case 0:
                    playerMode = 0;
                    initLetterPicker();
                    break;
                case 1:
                    playerMode = 1;
                    initLetterPicker();
                    break;
                case 2:
                    enterScoreScreen();
                    break;
                case 3:
                    loadScrollText();
                    break;
                case 4:
                    prepareTextScroll();
                    break;
                case 5:
                    loadVersionText();
                    break;
                case 6:
                	// The last item and key 7 both ask for confirmation, which leads to screen 11
                	// and ends the loop.
                	showMessage(StringTable.get((byte) 37), 11);
                    break;
                }
                break;
            case 7:
            	showMessage(StringTable.get((byte) 37), 11);
            	wheelVelocity = 0;
            	break;
        }
    }

    /**
     * Builds the seven menu labels, sets the wheel geometry with five visible cells and shows
     * screen 1.
     */
    private void showMainMenu() {
        
    	String[] menuLabels = {
    			StringTable.get((byte) 3),
                StringTable.get((byte) 4),
                StringTable.get((byte) 5),
                StringTable.get((byte) 8),
                StringTable.get((byte) 9),
                StringTable.get((byte) 10),
                StringTable.get((byte) 11)
        		};

        wheelRadius = 50;
 
        wheelCenterX = (viewWidth>>1);
        wheelCenterY = (viewHeight>>1);

        // The wheel sits 20 pixels below the screen centre.
        wheelCenterY = wheelCenterY + 20;
        
        wheelAnchor = Graphics.HCENTER | Graphics.VCENTER;

        setWheelItems(5, menuLabels);

        screen = 1;
    }
    
    /**
     * Moves the wheel by its velocity, then draws wheelVisible labels at vertical offsets from
     * ResourceLoader.sine; labels with a small offset come out larger and darker, those further
     * out smaller and lighter.
     */
    private void drawWheel() {
    	
        wheelPosition = wheelPosition + wheelVelocity;

        // One addition of the full list length is enough, since positions set by centerLetter stay
        // above minus one list length.
        if(wheelPosition < 0) {
            wheelPosition = wheelPosition + wheelItemHeight * wheelItemCount;
        }
        
        // Slow down until an item is centered.
        if(((wheelPosition - (wheelItemHeight>>1)) % wheelItemHeight) != 0) {
            // On each frame that ends off-centre the velocity halves, so a push of half a cell
            // adds up to just under one cell: with five visible cells, 1638 + 819 + 409 and so on
            // down to 1 gives 3270 of a 3276 cell.
            wheelVelocity = wheelVelocity >> 1;
        }
        
        wheelItem  = wheelPosition/wheelItemHeight;
        wheelOffset = wheelPosition % wheelItemHeight;

        font.setStyle(17);
        
        if (wheelVisible < 5){
	        if(wheelTopFade != null){
	        	graphics.drawImage(wheelTopFade, wheelCenterX, wheelCenterY - wheelRadius - 5, Graphics.BOTTOM | Graphics.HCENTER); 
	        	graphics.drawImage(wheelBottomFade, wheelCenterX, wheelCenterY + wheelRadius + 5, Graphics.TOP | Graphics.HCENTER); 
	        }
        }
        
        int cr = 0x00;
        int cg = 0x00;
        int cb = 0x66;
        
        // Cells are drawn from wheelItem downwards, each one cell further in angle; angle >> 7
        // turns the 16384 span into 0 to 128, which is shifted to -64 to 64 for the lookup.
        for(int i = 0, angle = wheelOffset; i < wheelVisible; ++i, --wheelItem, angle = angle + wheelItemHeight) {

        	// Scale label offset by angle
            int step = ResourceLoader.sine((angle>>7) - 64, wheelRadius);
            
            // Size is radius / 3 + 16 where the offset is 0, 32 for a radius of 50, and gets
            // smaller as the offset grows.
            int size = (wheelRadius - Math.abs(step))/3 + 16;

            // Lightens the dark blue outline by twice the offset, capped at 255 per channel; an
            // offset of 50 adds 100 to each channel.
            int fx = Math.abs(step)<<1;
            int fr = ((fx + cr) > 255) ? 255 : fx + cr;
            int fg = ((fx + cg) > 255) ? 255 : fx + cg;
            int fb = ((fx + cb) > 255) ? 255 : fx + cb;
            
            font.setColors(0, (fr<<16) | (fg<<8) | fb, 0, 0);
            
            int m = (wheelItem % wheelItemCount);
            
            // Java's % keeps the sign of wheelItem, so negative results are moved into
            // 0..wheelItemCount - 1.
            if(m < 0)  {
                m = m + wheelItemCount;
            }
            
            // Only the middle cell wobbles in size and reports its label as wheelIndex, and only
            // while the wheel moves slowly.
            if(wheelVelocity < 32 && i == (wheelVisible>>1)) {

            	size = size + wobbleOffset;

                wheelIndex = m;
            }
            font.drawText(choiceLabels[m], wheelCenterX, wheelCenterY + step, size, 0xFFFFFF, wheelAnchor);
        }
    }

    /**
     * Installs the labels and cell count and positions the list so the middle cell shows label 0.
     */
    private void setWheelItems(int cellCount, String[] labels) {
        choiceLabels = labels;
        wheelVisible = cellCount;
        // Example: three cells give 5461, five give 3276.
        wheelItemHeight = 16384/wheelVisible;
        wheelVelocity = 0;
        // Half a cell plus the cells above the middle: with five cells 1638 + 6552 = 8190, which
        // draws item 2 first and item 0 in the middle.
        wheelPosition = (wheelItemHeight>>1) + (wheelItemHeight)*(wheelVisible>>1);
        wheelItemCount = labels.length;
    }

    /**
     * Draws the six entries under a title, scrolled and clipped like the text screens, with the
     * newest entries highlighted.
     */
    private void drawScoreBoard() {
        graphics.setClip(0, 0, viewWidth, viewHeight);
        drawScreenChrome(null, StringTable.get((byte) 33), StringTable.get((byte) 15));
        drawFrame();

        int topX = margin + 3;
        int topY = margin + 3;
        
        graphics.setClip(
        	topX + 2, 
        	topY + 2, 
        	innerWidth, 
        	innerHeight);
        
        int verticalOffset = topY - scrollY;

        
        font.setColors(0, 0x000066, 0, 0);
        
        font.setStyle(21);
        
        font.drawText(StringTable.get((byte) 5), 
        	topX + 2 + 2, 
        	verticalOffset + 2, 
        	BitmapFont.mediumSize, 
        	0xFFFFFF, 
        	Graphics.TOP | Graphics.LEFT);

        verticalOffset = verticalOffset + BitmapFont.mediumSize;

        
        // Scores
        font.setStyle(0);
        
        for(int i = 0; i < scoreCount; ++i) {
            
        	// Rows of the newest entries use wobbleOffset as their color value, which changes
        	// every frame.
        	int textColor = (i != newScoreRow && i != secondScoreRow) ? 0 : wobbleOffset;
			font.drawText(scoreNames[i], 
					topX + 2 + 2, 
					verticalOffset + 2, 
					BitmapFont.mediumSize, 
					textColor, 
					Graphics.TOP | Graphics.LEFT);
			
			font.drawText(
					scoreValues[i] + " " + StringTable.get((byte) 20), 
					contentWidth - 5 - 4 - 6, 
					verticalOffset + 2, 
					BitmapFont.mediumSize, 
					textColor, 
					Graphics.TOP | Graphics.RIGHT);
			
            verticalOffset += BitmapFont.mediumSize;
        }

        graphics.setClip(0, 0, viewWidth, viewHeight);

        if(scrollBoundHeight > innerHeight){
        	graphics.drawImage(
	        	arrowUp, 
	        	viewWidth - margin, 
	        	8, 
	        	Graphics.TOP | Graphics.RIGHT);
	        
	        graphics.drawImage(
	        	arrowDown, 
	        	viewWidth - margin, 
	        	topY + contentHeight - 2, 
	        	Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    /**
     * Sets the scroll height for six entries plus the title and padding, and shows screen 4.
     */
    private void enterScoreScreen() {
        try {
	        int totalHeight = scoreCount*BitmapFont.mediumSize + BitmapFont.mediumSize + 5 + 4;

	        if(totalHeight < innerHeight) {
	        	totalHeight = innerHeight;
	        }
	        
	        scrollBoundWidth = contentWidth - 4;
	        scrollBoundHeight = totalHeight;
	        
        } catch(Exception e) { }
        
        chromeDrawn = false;
        
        scrollY = 0;
        
        screen = 4;
    }

    /**
     * Default table: random names from string table entry 34 and scores of 225 * (6 - i), from
     * 1350 down to 225. It also resets the player names, both highlights and fresh.
     */
    private void initScores() {
        String[] names = StringTable.split(StringTable.get((byte) 34), '|');
        
        for(int i = 0; i < scoreCount; ++i) {
        	scoreNames[i] = names[randomRange(0, names.length - 1)];
            scoreValues[i] = 225 * (scoreCount - i);
        }

        playerNames = StringTable.split(StringTable.get((byte) 35), '|');

        newScoreRow = -1;
        secondScoreRow = -1;
        fresh = true;
        chromeDrawn = false;
    }

    /**
     * Puts player slot's score into the table and records its row, returning whether either player
     * now has a row.
     */
    private boolean insertScore(int slot) {
        if(slot == 0) {
            newScoreRow = -1;
        } else {
            secondScoreRow = -1;
        }
        // Once the row is set, later rows no longer match, so only the first row whose score the
        // player equals or beats is used, and a tie ranks the new score above. Example: 700
        // against 1350, 1125, 900, 675, 450, 225 goes in at row 3 and 225 drops off.
        for(int i = 0; i < scoreCount; ++i) {
            int row = (slot == 0) ? newScoreRow : secondScoreRow;
            if(row == -1 && roundScores[slot] >= scoreValues[i]) {
                // Shifts the lower rows down by one, dropping the last entry.
                for(int j = scoreCount - 1; j > i; --j) {
                    scoreValues[j] = scoreValues[j - 1];
                    scoreNames[j] = scoreNames[j - 1];
                }
                scoreValues[i] = roundScores[slot];
                scoreNames[i] = playerNames[slot];
                if(slot == 0) {
                    // The other player's highlighted row moves down with the shift.
                    if(secondScoreRow >= i) {
                        ++secondScoreRow;
                    }
                    newScoreRow = i;
                } else {
                    if(newScoreRow >= i) {
                        ++newScoreRow;
                    }
                    secondScoreRow = i;
                }
            }
        }
        return(newScoreRow != -1 || secondScoreRow != -1);
    }

	/**
	 * Draws the prompt and the name: every letter except the one being edited as fixed text, and
	 * that one as a three-cell wheel placed over its slot.
	 */
	private void drawNameEntry() {
        graphics.setClip(0, 0, viewWidth, viewHeight);
        
        drawScreenChrome(null, StringTable.get((byte) 13), StringTable.get((byte) 15));
        
        drawFrame();
        
        font.setColors(0, 0x000066, 0, 0);
        font.setStyle(21);
        
        
        font.drawText(StringTable.get((byte) 36), 
        		10, 10, 
        		BitmapFont.mediumSize, 
        		0xFFFFFF, 
        		Graphics.TOP | Graphics.LEFT);
        
        
        
        font.drawText(StringTable.get((byte) (24 + nameSlot)), 
	    		10, 10 + BitmapFont.mediumSize, 
	    		BitmapFont.mediumSize, 
	    		0xFFFFFF, 
	    		Graphics.TOP | Graphics.LEFT);
	    
	    
        chromeDrawn = true;
        
        int charIndex = letterCursor % letterCount;
        
        if(charIndex < 0) {
            charIndex = charIndex + letterCount;
        }
        String name = playerNames[nameSlot];
        
        
        // Centres six letters 20 pixels apart: they span 100 pixels, so on a 176 pixel screen the
        // first sits at 38.
        wheelCenterX = ((viewWidth - letterSpacing * (letterCount - 1)) >> 1);

        font.setStyle(16);
        
        
        for(int i = 0; i < letterCount; ++i) {
            String letter = "-";
            if(i < name.length()) {
                letter = "" + name.charAt(i);
            }
            if(i != charIndex) {
                font.drawText(letter, wheelCenterX + i * letterSpacing, wheelCenterY, 26, 0x000066, wheelAnchor);
            }
        }
        
        wheelCenterX = wheelCenterX + charIndex * letterSpacing;
        
        drawWheel();
	}

	/**
	 * Keys 1 and 2 spin the letter wheel, 4 and 5 move between letters, 3 or 6 finish the name and
	 * 7 asks to leave.
	 */
	private void handleNameKey() {
        
		switch(pendingKey) {
		
			case 1:
				wheelVelocity = wheelVelocity + (wheelItemHeight >> 1);
	    		break;
	    	
            case 2:
            	wheelVelocity = wheelVelocity + (-wheelItemHeight >> 1);
                break;
                
            case 3:
            case 6:
            	wheelVelocity = 0;
        
	            // The letter under the wheel goes into the name before anything else.
	            playerNames[nameSlot] = replaceCharAt(playerNames[nameSlot], choiceLabels[wheelIndex], letterCursor);
                
	            // With one player, or once the second name is done, the quiz starts; otherwise the
	            // second player's name follows.
	            if(playerMode == 0 || nameSlot == 1) {
                	enterQuiz();
                } else {
                    nameSlot = 1;
                    letterCursor = 0;
                    normalizeName();
                    centerLetter();
                }
                
                
                break;
                
            case 4:
            	
            	playerNames[nameSlot] = replaceCharAt(playerNames[nameSlot], choiceLabels[wheelIndex], letterCursor);
            	
            	// Moving commits the current letter, wraps the cursor within 0 to 5 and turns the
            	// wheel to the letter already in the new position.
            	--letterCursor;
            	
            	if(letterCursor < 0) {
                    letterCursor += letterCount;
                }
            	
            	wheelVelocity = 0;
            	
            	centerLetter();
                break;
                
            case 5:
            	playerNames[nameSlot] = replaceCharAt(playerNames[nameSlot], choiceLabels[wheelIndex], letterCursor);
            	
            	++letterCursor;
            	
            	if(letterCursor >= letterCount) {
                    letterCursor = 0;
                }
            	
            	wheelVelocity = 0;
            	
            	centerLetter();
                break;
                
            case 7:
            	wheelVelocity = 0;
            	// Confirming leads to the menu.
            	showMessage(StringTable.get((byte) 37), 1);
                break;
        }
	}

    // Calculates scrollable wheel offset by char position
    private void centerLetter() {
    	int value = playerNames[nameSlot].charAt(letterCursor);
    	// 'A' is 0 and 'Z' 25; anything below or beyond, such as '-', uses cell 26, the dash.
    	int cell = value - 'A';
    	
        if(cell < 0 || cell > 26) {
            cell = 26;
        }
        
        wheelVelocity = 0;
        
        // The labels run from Z to A, then '-', so letter cell c is at index 25 - c, which
        // counting cells backwards from half a cell reaches. Example with three cells of 5461: 'A'
        // gives 2730 - 5461 = -2731, which drawWheel wraps to 144716, so item 26 is drawn first
        // and 'A', index 25, in the middle.
        wheelPosition = (wheelItemHeight >> 1) - (cell + (wheelVisible >> 1)) * wheelItemHeight;
    }

    /**
     * Makes sure two player names exist, builds the letter labels, sets up a small three-cell
     * wheel and shows screen 8 on the first letter of player 0.
     */
    private void initLetterPicker() {
        try {
            if(playerNames == null || playerNames.length < 2) {
                playerNames = StringTable.split(StringTable.get((byte) 35), '|');
            }
        } catch(Exception e) { }
        
        // Letters Z..A followed by '-'
        int start = 64;
        // Filled from the end, so index 0 holds 90 ('Z') and index 25 holds 65 ('A');
        // selections[26] is set to '-' below.
        byte[] scratch = new byte[27];
        for(int i = 0; i < scratch.length; ++i) {
        	scratch[26 - i] = (byte) (start + i);
        }
        String letters = new String(scratch);
        String[] selections = new String[27];
        for(int i = 0; i < selections.length - 1; ++i) {
            selections[i] = "" + letters.charAt(i);
        }
        selections[26] = "-";
        nameSlot = 0;
        normalizeName();
        
        wheelRadius = 30;
        wheelCenterX = (viewWidth - letterSpacing * letterCount) >> 1;
        wheelCenterY = (viewHeight >> 1) + 10;
        wheelAnchor = Graphics.HCENTER | Graphics.VCENTER;
        letterCursor = 0;
        setWheelItems(3, selections);
        chromeDrawn = false;
        centerLetter();
        screen = 8;
    }

    /**
     * Pads the name with dashes or cuts it to exactly six characters: "ANNA" becomes "ANNA--", and
     * null or empty becomes "------". dashes must be at least letterCount long.
     */
    private void normalizeName() {
        String dashes = "------";
        if(playerNames[nameSlot] != null && playerNames[nameSlot].length() > 0) {
            int len = playerNames[nameSlot].length();
            if(len > letterCount) {
                len = letterCount;
            }
            playerNames[nameSlot] = playerNames[nameSlot].substring(0, len);
            if(len < letterCount) {
                StringBuffer buffer = new StringBuffer();
                
                buffer.append(playerNames[nameSlot]);
                
                buffer.append(dashes.substring(len));
                
                playerNames[nameSlot] = buffer.toString();
            }
        } else {
            playerNames[nameSlot] = dashes;
        }
    }

    /**
     * Replaces the char at pos with a whole string, which may be empty to delete it; a pos at or
     * past the end returns source unchanged.
     */
    private String replaceCharAt(String source, String letter, int pos) {
        if(pos < source.length()) {
            if(pos + 1 < source.length()) {
            	
            	StringBuffer buffer = new StringBuffer();
            	
            	buffer.append(source.substring(0, pos));
            	buffer.append(letter);
            	buffer.append(source.substring(pos + 1));
            	
                return buffer.toString();
            } else {
            	
            	StringBuffer buffer = new StringBuffer();
            	
            	buffer.append(source.substring(0, pos));
            	buffer.append(letter);
            	
                return buffer.toString();
            }
        }
        return source;
    }

    /**
     * Replaces every oldChar; with a one-char newStr, as enterQuiz passes, the positions stay
     * aligned.
     */
    private String replaceChars(String source, char oldChar, String newStr) {
    	
        for(int i = 0; i < source.length(); ++i) {
            
        	if(source.charAt(i) == oldChar) {
                source = replaceCharAt(source, newStr, i);
            }
        }
        
        return source;
    }

    /**
     * Deletes oldStr.length() - 1 chars at the match, replaces the remaining one with newStr, then
     * searches again from the start. newStr must not contain oldStr and oldStr must not be empty,
     * or a match is always found again.
     */
    private String replaceAll(String source, String oldStr, String newStr) {
        int index = source.indexOf(oldStr);
        int batchSize = oldStr.length();
        for(; index != -1; index = source.indexOf(oldStr)) {
        	if(batchSize > 1){
	            for(int i = 1; i < batchSize; ++i) {
	                source = replaceCharAt(source, "", index);
	            }
        	}
        	source = replaceCharAt(source, newStr, index);
        }
        return source;
    }
    
    /**
     * Dispatches the quiz step; an unknown step draws nothing.
     */
    private void drawSubScreen() {
        switch(subScreen) {
            case 21:
                drawQuestionIntro();
                break;
            case 22:
                drawQuestionReveal();
                break;
            case 25:
                drawAnswerList();
                break;
            case 27:
                drawFeedback();
                break;
            case 28:
                drawResults();
                break;
            case 29:
                drawPreparation();
                break;
            default:
                break;
        }
    }

    private void handleQuizKey() {
        switch(subScreen) {
            case 21:
            	
                if(pendingKey != -1) {
                	
                	// While fresh is set a key only clears it; otherwise it starts typing at once.
                	if(fresh){
                		fresh = false;
                	} else {
                		startTyping();
                	}
                }
                
                break;
                
            case 22:
            	handleTextKey();
                break;
            case 25:
                handleAnswerKey();
                break;
            case 27:
            	
            	// On a wrong answer the current player is out, and activePlayer records who.
            	if(!isCorrect){
	                gameOver = true;
	                activePlayer = nameSlot;
	                playerOut[nameSlot] = true;
            	}
            	
            	// 99 comes from drawFeedback once a feedback without detail has had its time.
            	if(pendingKey == 3 || pendingKey == 6 || pendingKey == 99) {
            		
            		// In two-player mode player 0's answer is always followed by player 1's turn;
            		// after player 1, or when a single player is out, the results follow.
            		if(playerMode == 1 && nameSlot == 0
            			|| (playerMode == 0 && !gameOver)) {
            			nextQuestion();
            		} else {
            			startRoundEnd();
            		}
            	}
        		
        		if(pendingKey == 7) {
            		showMessage(StringTable.get((byte) 37), 1);
            		chromeDrawn = false;
            		lastScrollY  = -1;
            	}
        		
            	break;
            case 28:
                handleResultsKey();
                break;
        }
    }

    /**
     * Dashes left from name entry become spaces and are trimmed, and both players get all four
     * jokers. pageIndex -1 together with subScreen 29 hands over to page preparation in update and
     * drawPreparation.
     */
    private void enterQuiz() {
        selectedRow = 0;
        roundIndex = 0;
        nameSlot = 0;
        roundScores[0] = 0;
        roundScores[1] = 0;
        
        // Dashes become spaces and are trimmed, so "ANNA--" gives "ANNA" and "------" an empty
        // name.
        playerNames[0] = replaceChars(playerNames[0], '-', " ").trim();
        playerNames[1] = replaceChars(playerNames[1], '-', " ").trim();
        
        jokerMasks[0] = 15;
        jokerMasks[1] = 15;
        
        struckRowA = -1;
        struckRowB = -1;
        playerOut[0] = false;
        playerOut[1] = false;
        pendingPoints = 0;
        gameOver = false;
        screen = 2;
        pageIndex = -1;
        subScreen = 29;
    }

    /**
     * Shows a progress bar while update prepares pages; once pageIndex is past questionCount + 1
     * it loads question 0 and starts the intro.
     */
    private void drawPreparation() {
    	if(pageIndex <= StringTable.questionCount + 1){
    		// The first frame draws the frame once and lets update start by moving pageIndex to 0;
    		// later frames draw only the bar over it.
    		if(pageIndex == -1){
    			pageIndex = 0;
    			
    			drawFrame();
    			drawProgressBar(13, margin + 3 + contentHeight - 2 - 20, pageIndex, StringTable.questionCount + 1);
    		} else {
    			drawProgressBar(13, margin + 3 + contentHeight - 2 - 20, pageIndex - 1, StringTable.questionCount + 1);
    		}
		} else {
        	loadQuestion();
        	
	        startIntroTimer();
			
		}
    }

    /**
     * Moves on to the next player or question.
     */
    private void nextQuestion() {
        selectedRow = 0;
        // The points settled on the previous turn become that player's score.
        roundScores[nameSlot] = pendingPoints;
        pendingPoints = 0;
        
        if(playerMode == 1) {
            // Turns alternate between the two players.
            nameSlot ^= 1;
        }
        
        if(nameSlot == 0) {
            ++roundIndex;
        }

        loadQuestion();
        
        startIntroTimer();
    }

    /**
     * Loads the question of the current round.
     */
    private void loadQuestion() {
        // On the last question gameOver is forced, so the feedback step ends in the
        // results.
        if(roundIndex == StringTable.questionCount - 1) {
            gameOver = true;
        }
        
        answerTexts = StringTable.answerTexts(roundIndex);
        
        correctAnswer = StringTable.correctChoice;

        String question = StringTable.questionText(roundIndex);

        font.setStyle(16);
        
        // Wrapped to the inner width less 7 pixels, one entry per line.
        questionLines = StringTable.split(wrapText(question, innerWidth - 2 - 5, lineHeight), '\n');

        roundPoints = StringTable.pointsFor(roundIndex);
        
        // Joker bar, joker result and struck rows start fresh each question, while jokerMasks
        // keeps used jokers used for the whole game.
        jokerBarOpen = false;
        jokerResultShown = false;
        pickedJoker = -1;
        struckRowA = -1;
        struckRowB = -1;
    }

    /**
     * Starts the question intro timer.
     */
    private void startIntroTimer() {
    	subScreen = 21;
    	chromeDrawn = false;
        // Typing starts by itself 3 seconds after this, provided the box is full.
        deadline = System.currentTimeMillis() + 3000L;
        slideX = viewWidth;
    }
    
    
    /**
     * Chrome, badge and labels are drawn once after chromeDrawn is cleared, and the box then grows
     * 8 pixels per frame. Once it has reached 100 and 3 seconds have passed, typing starts by
     * itself unless the first-game hint is showing.
     */
    private void drawQuestionIntro() {
    	
        if(!chromeDrawn) {
            graphics.setClip(0, 0, viewWidth, viewHeight);
            drawScreenChrome(null, StringTable.get((byte) 14), null);
            drawFrame();
            
            // The badge's top is half its height above the frame's bottom edge.
            drawJokerBadge((viewWidth >> 1), contentHeight + margin + 3 - (jokerBadge.getHeight()>>1));
            
            // Score with five digits and question points with three, right-aligned at the margin,
            // the second below the first.
            drawLabel(StringTable.get((byte) 19) + ": ", roundScores[nameSlot], 5, 0, viewWidth - margin, margin);
            drawLabel(StringTable.get((byte) 16) + " " + (roundIndex + 1) + ": ", roundPoints, 3, 1, viewWidth - margin, margin + labelHeight + 2);
            
            chromeDrawn = true;
        }
        
        if(boxHeight < 100) {
            boxHeight += 8;
        } else if(System.currentTimeMillis() > deadline && !fresh) {
	    	startTyping();
	    	
	    	graphics.setClip(0, 0, viewWidth, viewHeight);
        }
        
        // While fresh, the hint texts are shown; otherwise the player's name and the question
        // number.
        if(fresh){
        	showFeedbackTitle(StringTable.get((byte) 43), StringTable.get((byte) 44), 0xFFFF00, boxHeight);
        } else {
        	showFeedbackTitle(playerNames[nameSlot], StringTable.get((byte) 16) + " " + (roundIndex + 1), 0xFFFF00, boxHeight);
    	}
    }
    
    /**
     * chromeDrawn is not set here, so the chrome and labels are repainted each frame under the
     * typed text.
     */
    private void drawQuestionReveal() {
    	
    	if(!chromeDrawn) {
            graphics.setClip(0, 0, viewWidth, viewHeight);
            drawScreenChrome(null, StringTable.get((byte) 14), null);
            drawFrame();
            
            drawJokerBadge((viewWidth >> 1), contentHeight + margin + 3 - (jokerBadge.getHeight()>>1));
            
            drawLabel(StringTable.get((byte) 19) + ": ", roundScores[nameSlot], 5, 0, viewWidth - margin, margin);
            drawLabel(StringTable.get((byte) 16) + " " + (roundIndex + 1) + ": ", roundPoints, 3, 1, viewWidth - margin, margin + labelHeight + 2);
        }
        
    	// After the last letter one more frame is drawn, then showAnswerList switches to the list.
    	if(typingDone) {
            drawQuestionChars();
            showAnswerList();
        } else {
            drawQuestionChars();
        }
    }
    
    /**
     * Each frame redraws the finished lines and the part of the current line already placed. It
     * then draws the next letter at size letterSize, which drops by 8 until it reaches
     * lineHeight. Example: starting at 28 with a line height of 12, the letter is drawn at 28 and
     * 20, so each letter takes two frames.
     */
    private void drawQuestionChars() {
    	
        font.setStyle(16);
        
        
        String letter = questionLines[lineIndex].substring(charInLine, charInLine + 1);
        if(letterSize > lineHeight) {
        	
        	// Draw complete lines.
            for(int i = 0; i < lineIndex; ++i) {
				font.drawText(questionLines[i], 10, topOffset + 8 + i * lineHeight, lineHeight, 0, Graphics.TOP | Graphics.LEFT);
            }
            
			
			// Draw the revealed part of the current line.
			font.drawText(questionLines[lineIndex].substring(0, charInLine), 10, topOffset + 8 + (lineIndex) * lineHeight, lineHeight, 0, Graphics.TOP | Graphics.LEFT);
			
			// Draw the pending letter shrinking towards line height.
			font.drawText(letter, penX, penY + (lineHeight >> 1), letterSize, 0, Graphics.VCENTER | Graphics.LEFT);
			
            letterSize = letterSize - 8;
        }
        
        if(letterSize <= lineHeight) {
        	
        	// Next character
            if(charInLine < questionLines[lineIndex].length() - 1) {
                // The pen moves on by the width of the letter just placed, at its final size.
                penX = penX + font.measureChar(questionLines[lineIndex].charAt(charInLine), lineHeight);
                letterSize = letterStartSize;
                ++charInLine;
            } else if(lineIndex < lineCount - 1) {
                charInLine = 0;
                letterSize = letterStartSize;
                ++lineIndex;
                penX = 10;
                penY += lineHeight;
            } else {
                // End of text
                charInLine = 0;
                typingDone = true;
            }
        }
    }
    
    private void handleTextKey() {
        switch(pendingKey) {
            // scrollY is not limited here; showAnswerList sets it back to 0.
            case 1:
            	scrollY = scrollY - scrollStep;
                break;
                
            case 2:
            	scrollY = scrollY + scrollStep;
                break;
                
	        // Skips the rest of the typing and shows the list at once.
	        case 3:
	        case 6:
	        	showAnswerList();
	        	break;
                
            case 7:
            	showMessage(StringTable.get((byte) 37), 1);
            	break;
        }
    }

    /**
     * Starts the text reveal animation.
     */
    private void startTyping() {
        // The first letter starts at mediumSize; later ones restart at letterStartSize.
        letterSize = BitmapFont.mediumSize;
        
        scrollY = 0;
        
        typingDone = false;

        // Scroll bounds and answer rows are computed now, before the answer list needs them.
        layoutAnswers();
        
        // Start
        lineIndex = 0;
        charInLine = 0;
        lineCount = questionLines.length;
        penX = 10;
        penY = topOffset + 8;
        // Types only the lines that fit in the frame; the list later shows all of them. Example:
        // contentHeight 150, topOffset 35 and 12 pixel lines give (150 - 2 - 35) / 12 = 9 lines.
        if(lineCount * lineHeight + penY > contentHeight + 6) {
        	lineCount = (contentHeight - 2 - topOffset) / lineHeight;
        }

        chromeDrawn = false;
    	subScreen = 22;
    }

    /**
     * While a joker result is pending, draws its box; otherwise it draws the chrome once, and the
     * question, four answers, arrows, badge and labels whenever scrollY has changed.
     */
    private void drawAnswerList() {

        if(jokerResultShown) {
            int fade = 100;
            // Joker 0 shows fixed texts, 1 a bar chart through the "#" detail, 2 a template filled
            // with the player's name and the picked answer, and 3 the question number.
            switch(pickedJoker) {
                case 0:
                    showFeedbackTitle(StringTable.get((byte) 38), 
                    	StringTable.get((byte) 39), 0xFFFF00, fade);
                    break;
                case 1:
                    showFeedbackTitle(StringTable.get((byte) 41), 
                    	"#", 0xFFFF00, fade);
                    break;
                case 2:
                	
                	String detail = replaceAll(
                		StringTable.feedbackTemplate, "|", 
                		playerNames[nameSlot]);
                	
                	// '~' must be replaced here, because drawBox splits title and detail on '~'.
                	detail = replaceAll(detail, "~", 
                		"" + (StringTable.pickedIndex + 1));
                	
                    showFeedbackTitle(StringTable.get((byte) 42), 
                    	detail, 0xFFFF00, fade);
                    break;
                case 3:
                    showFeedbackTitle(StringTable.get((byte) 40), 
                    	StringTable.get((byte) 16) + " " + (roundIndex + 1), 0xFFFF00, fade);
                    break;
                default:
                    showBanner("ERROR", 0xFFFF00, 100);
                    break;
            }
            // Keeps the list from being marked as drawn, so it is fully repainted once the result
            // is confirmed.
            chromeDrawn = false;
            drawSoftKeys(graphics, 
            		StringTable.get((byte) 14), null);
            return;
        }
        if(!chromeDrawn) {
            chromeDrawn = true;
            
            
            String leftLabel = StringTable.get((byte) 13);
            
            String rightLabel = StringTable.get((byte) 1);
            // While the joker bar is open, the right soft key is left out.
            if(jokerBarOpen) {
                rightLabel = null;
            }
            
            graphics.setClip(0, 0, viewWidth, viewHeight);
            
            drawScreenChrome(null, leftLabel, rightLabel);
            
            drawFrame();
        }
        // Key handlers force this part to redraw by setting lastScrollY to -1.
        if(scrollY != lastScrollY) {
        	
	        // The caller's clip is saved and restored after the scrolled part is drawn.
	        int rx = graphics.getClipX();
	        int ry = graphics.getClipY();
	        int rw = graphics.getClipWidth();
	        int rh = graphics.getClipHeight();
	        
	        int topX = margin + 3;
	        int topY = margin + 3;
	        
	        font.setStyle(16);
	        
	        graphics.setClip(
	        	topX + 2, 
	        	topY + 2,
	        	innerWidth, 
	        	innerHeight);
	        
			// penY starts at the inner top minus scrollY, and text is drawn topOffset lower, below
			// the labels.
			penY = topY + 2 - scrollY;
	
	
	        for(int i = 0; i < questionLines.length; ++i, penY = penY + lineHeight) {
				font.drawText(questionLines[i], topX + 2 + 2, topOffset + penY, lineHeight, 0, Graphics.TOP | Graphics.LEFT);
	        }
	        
	        // One blank line between the question and the answers, as in layoutAnswers.
	        penY += lineHeight;
	        
	        for(int i = 0; i < 4; ++i) {
	        	int color = 0;
            	if(selectedRow == i) {
                    // Selected row: 0xBBBB00 with a blue byte of 136 + pulseOffset, between 92 and
                    // 180.
                    color = 0xBBBB00 | ((136 + pulseOffset) & 0xFF);
            	}
	        	
	            int bulletWidth = 16;

	            int startY = topOffset + penY;
	            int startX = topX + 2 + 2; 
	            
	            font.drawText((i + 1) + ".", startX, startY, lineHeight, color, Graphics.TOP | Graphics.LEFT);
	            
				// Wraps at smallSize, which equals lineHeight, so the line counts match those in
				// layoutAnswers.
				String wrapText = wrapText(answerTexts[i], 
						innerWidth - bulletWidth - 2 - 5, 
						BitmapFont.smallSize);
	            
	            String[] answerLines = StringTable.split(wrapText, '\n');
	            
	            String answerText;
				
	            for(int j = 0; j < answerLines.length; ++j, penY += lineHeight) {
	                answerText = answerLines[j];
	                
					font.drawText(answerText, 
							startX + bulletWidth, topOffset + penY, 
							lineHeight, 
							color, 
							Graphics.TOP | Graphics.LEFT);

	                // Strike out answers removed by a joker.
	                if(struckRowA == i || struckRowB == i) {
	                    graphics.setColor(0);
						graphics.drawLine(4 + topX + bulletWidth, topOffset + penY + (lineHeight >> 1), 
								4 + topX + bulletWidth + font.measureText(answerText, lineHeight), 
								topOffset + penY + (lineHeight >> 1));
	                }
	            }
	        }
	
	        graphics.setClip(rx, ry, rw, rh);
	
	        // Both arrows are placed near the bottom, the up arrow stacked above the down arrow.
	        if(scrollBoundHeight > innerHeight){
	        	graphics.drawImage(
		        	arrowUp, 
		        	viewWidth - margin, 
		        	topY + contentHeight - 5 - arrowDown.getHeight() - 2, 
		        	Graphics.BOTTOM | Graphics.RIGHT);
		        
		        graphics.drawImage(
		        	arrowDown, 
		        	viewWidth - margin, 
		        	topY + contentHeight - 5, 
		        	Graphics.BOTTOM | Graphics.RIGHT);
	        }
	        
	        drawJokerBadge((viewWidth >> 1), contentHeight + margin + 3 - (jokerBadge.getHeight()>>1));
	        
	        drawLabel(StringTable.get((byte) 19) + ": ", roundScores[nameSlot], 5, 0, viewWidth - margin, margin);
	        drawLabel(StringTable.get((byte) 16) + " " + (roundIndex + 1) + ": ", roundPoints, 3, 1, viewWidth - margin, margin + labelHeight + 2);
	        
	        lastScrollY = scrollY;
        }
    }

    /**
     * Draws the joker badge at centerX with an icon for each joker the current player still has,
     * and while the bar is open the two arrow buttons and the name of the joker under the cursor.
     */
    private void drawJokerBadge(int centerX, int top) {
    	int imageWidth = jokerBadge.getWidth();

        int x = centerX - (imageWidth >> 1);

        if(jokerBarOpen) {
        	graphics.drawImage(leftButton, x-2, top, Graphics.TOP | Graphics.RIGHT);
        	
        	graphics.drawImage(rightButton, x + imageWidth + 2, top, Graphics.TOP | Graphics.LEFT);
        	

        	font.setStyle(16);
        	

        	String jokerName = StringTable.get((byte) (45 + jokerCursor));
        	
        	
        	int nameWidth = font.measureText(jokerName, lineHeight) + 6;
        	
        	int halfNameWidth = nameWidth >> 1;
        	
        	
    		graphics.setColor(0x000066);
    		
    		// A dark box with a white outline above the badge holds the name.
    		graphics.fillRect(centerX - halfNameWidth, top - 2 - lineHeight, nameWidth, lineHeight);
    		

    		graphics.setColor(0xFFFFFF);
    		
    		graphics.drawRect(centerX - halfNameWidth, top - 3 - lineHeight, nameWidth + 1, lineHeight);
    		

            font.drawText(jokerName, 
        	  	centerX - halfNameWidth + 3, 
        	  	top - 2, 
        	  	smallTextSize, 
        	  	0xFFFFFF, 
        	  	Graphics.BOTTOM | Graphics.LEFT);
        }
        
        graphics.drawImage(jokerBadge, x, top, Graphics.TOP | Graphics.LEFT);
        
        x = x + 7;
    
    	top = top + 5;

    	int imageMargin = 4;

        if(jokerIcons != null && jokerIcons.length >= 4) {
        	int i = 0;
        	while(i < 4) {
        		
        		// Used jokers are not drawn, but the spacing still advances, so every joker keeps
        		// its place.
        		if((jokerMasks[nameSlot] >> i & 1) != 0) {
        			
        			int slot = i;
        			
        			// Highlighted variant of the selected joker.
        			if(jokerBarOpen && i == jokerCursor) {
        				slot = i + 4;
        			}
        			if(slot < jokerIcons.length && jokerIcons[slot] != null){
        		        graphics.drawImage(jokerIcons[slot], x, top, Graphics.TOP | Graphics.LEFT);
        			}
        		}
        		
        		++i;
        		
        		x = x + jokerIcons[i].getWidth() + imageMargin;
    		}
        }
    }

    /**
     * Draws the prebuilt label image right-aligned at outerX, then the text and n digits of v from
     * right to left ending at outerX, with leading zeros. Example: 1234 with five digits shows
     * 01234; a negative value shows its absolute value, and digits beyond n are dropped.
     */
    private void drawLabel(String text, int v, int n, int imageIndex, int outerX, int y) {
    	int imageWidth = 0;
    	
    	if(imageIndex == 0 && labelImageA != null) {
        	graphics.drawImage(labelImageA, outerX, y, Graphics.TOP | Graphics.RIGHT);
        	
        	imageWidth = labelImageA.getWidth();
        } else if(imageIndex == 1 && labelImageB != null) {
        	graphics.drawImage(labelImageB, outerX, y, Graphics.TOP | Graphics.RIGHT);
        	
        	imageWidth = labelImageB.getWidth();
        }

        font.setStyle(16);
        
        font.drawText(text, 
    		outerX - imageWidth + labelPadX, 
    		y + labelPadY, 
    		textSize, 
    		0xFFFFFF, 
    		Graphics.TOP | Graphics.LEFT);
        
        int cursor = outerX - (digitWidth - 1);
        int value = Math.abs(v);
        for(int i = 0; i < n; ++i) {
			font.drawText("" + (value%10), cursor, y + labelPadY, textSize, 0xFFFFFF, Graphics.TOP | Graphics.LEFT);
			value = value / 10;
			cursor = cursor - digitWidth;
        }
    }
    
    /**
     * Renders a label image: a text box followed by n digit cells, two top and two bottom border
     * lines, and shaded column lines at the text box edges and after each digit cell. It also
     * stores the metrics drawLabel uses.
     */
    private void buildLabel(String text, int n, int imageIndex) {
        font.setStyle(16);
        
        int textWidth = font.measureText(text, textSize);
        labelPadX = 3;
        labelPadY = 3;
        
        labelBoxWidth = labelPadX + textWidth + 3;
        // A digit cell is the width of '0' plus 4 pixels.
        digitWidth = 1 + font.measureChar('0', textSize) + 3; 
        
        // Example: text 40 wide and five digit cells 10 wide give 3 + 40 + 3 + 50 = 96 pixels; the
        // height is 3 + textSize + 3.
        int imageWidth = labelBoxWidth + n * digitWidth;
        int imageHeight = labelPadY + textSize + 3;
        
        labelHeight = imageHeight;
        Graphics targetGraphics;
        if(imageIndex == 0) {
            labelImageA = Image.createImage(imageWidth, imageHeight);
            targetGraphics = labelImageA.getGraphics();
        } else {
            labelImageB = Image.createImage(imageWidth, imageHeight);
            targetGraphics = labelImageB.getGraphics();
        }
        targetGraphics.setColor(0x000000);
        targetGraphics.fillRect(0, 0, imageWidth, imageHeight);
        targetGraphics.setColor(borderTopColor);
        targetGraphics.drawLine(0, 0, imageWidth, 0);
        targetGraphics.setColor(borderTopShade);
        targetGraphics.drawLine(0, 1, imageWidth, 1);
        targetGraphics.setColor(borderBottomColor);
        targetGraphics.drawLine(0, imageHeight - 2, imageWidth, imageHeight - 2);
        targetGraphics.setColor(borderBottomShade);
        targetGraphics.drawLine(0, imageHeight - 1, imageWidth, imageHeight - 1);
        int[] panelGradient = BitmapFont.gradient(imageHeight - 4, panelColorA, panelColorB);
        int[] edgeGradient = BitmapFont.gradient(imageHeight - 4, panelEdgeA, panelEdgeB);
        for(int i = 0; i < imageHeight - 4; ++i) {
            targetGraphics.setColor(panelGradient[i]);
            targetGraphics.fillRect(0, labelPadY + i - 1, 1, 1);
            targetGraphics.fillRect(labelBoxWidth - 2, labelPadY + i - 1, 1, 1);
            targetGraphics.setColor(edgeGradient[i]);
            targetGraphics.fillRect(1, labelPadY + i - 1, 1, 1);
            targetGraphics.fillRect(labelBoxWidth - 1, labelPadY + i - 1, 1, 1);
            for(int d = 1; d <= n; ++d) {
                targetGraphics.setColor(panelGradient[i]);
                targetGraphics.fillRect(labelBoxWidth + d * digitWidth - 2, labelPadY + i, 1, 1);
                targetGraphics.setColor(edgeGradient[i]);
                targetGraphics.fillRect(labelBoxWidth + d * digitWidth - 1, labelPadY + i, 1, 1);
            }
        }
    }
    
    /**
     * With the joker bar closed, keys 1 and 2 scroll and move the selection and 3 or 6 answer;
     * with it open, 4 and 5 move the cursor and 3 or 6 use and confirm a joker. Key 8 opens and
     * closes the bar and 9 skips the question.
     */
    private void handleAnswerKey() {
        switch(pendingKey) {
            case 1:
            	
                if(!jokerBarOpen) {
                    
                	// When the content scrolls, the key scrolls and moves the selection only if
                	// the neighbouring answer passes the visibility test below; when everything
                	// fits, it moves only the selection.
                	if(scrollBoundHeight > innerHeight){
	                	scrollY = scrollY - scrollStep;
	                	
	                    if(scrollY < 0) {
	                        scrollY = 0;
	                    }
	                    
	                    // The answer's top on screen is 8 + topOffset - scrollY + its line times
	                    // lineHeight, and it must be lower than one line above the text top.
	                    if(selectedRow > 0 
	                    		&& 6 + topOffset + 2 - scrollY + answerRowTops[selectedRow-1] * lineHeight > 6 + topOffset - lineHeight){
	                    	--selectedRow;
	                    }
	                    chromeDrawn = false;
                	} else {
                		scrollY = 0;

                		--selectedRow;
	                    if(selectedRow < 0) {

                            selectedRow = 0;
                        }
                	}

                    lastScrollY = -1;
                }
                break;
            case 2:
                if(!jokerBarOpen) {
	                
                	if(scrollBoundHeight > innerHeight){
	                	scrollY = scrollY + scrollStep;
	                	
	                	if(scrollY > (scrollBoundHeight - innerHeight)) {
	                		scrollY = scrollBoundHeight - innerHeight;
	                    }
	                    
	                    // The answer below must start more than one line above the bottom of the
	                    // content area.
	                    if(selectedRow < 3 
	                    		&& 6 + topOffset + 2 - scrollY + answerRowTops[selectedRow+1] * lineHeight < contentHeight - 5 - lineHeight){
	                    	++selectedRow;
	                    }
	                    
	                    chromeDrawn = false;
                	} else {
                		scrollY = 0;
	                	++selectedRow;
	                	
	                	if(selectedRow > 3) {
	                        selectedRow = 3;
	                    }
                	}
                	
                    lastScrollY = -1;
                }
                break;
                
            case 3:
            case 6:
                if(jokerBarOpen) {
                	
                	// Second confirm: applies the result of the joker that was used.
                	if(jokerResultShown){

                		// Apply the chosen joker
                        jokerResultShown = false;
                        
                        jokerBarOpen = false;

                        switch(pickedJoker) {
                            case 0:
                                struckRowA = StringTable.struckRowA;
                                struckRowB = StringTable.struckRowB;
                                break;
                            case 2:
                                // Joker 2 moves the selection to its suggested answer.
                                selectedRow = StringTable.pickedIndex;
                                slideX = viewWidth;
                                break;
                            case 3:
                            	
                            	// Joker 3 leaves the score unchanged and moves on; on the last
                            	// question, or on player 1's turn, the round ends.
                            	pendingPoints = roundScores[nameSlot];
                                
                                if(nameSlot == 0 && roundIndex < StringTable.questionCount - 1) {
                                    nextQuestion();
                                } else {
                                    startRoundEnd();
                                }
                                break;
                        }
                    } else {
                    	
                    	// Use up the joker and show its result
                        jokerMasks[nameSlot] ^= (1 << jokerCursor);
                        jokerResultShown = true;
                        pickedJoker = jokerCursor;
                    }
                    
                    lastScrollY  = -1;
                    chromeDrawn = false;
                } else {
                    evaluateAnswer();
                }
                break;
            case 4:
                if(jokerBarOpen) {
                	
                	// Steps back to the previous owned joker, with &3 wrapping -1 to 3; at least
                	// one joker is owned whenever the bar is open.
                	do { 
                		--jokerCursor;
                		jokerCursor &= 3;
                	} while((jokerMasks[nameSlot] & 1 << jokerCursor) == 0);

                	lastScrollY  = -1;
                	chromeDrawn = false;
                }
                break;
            case 5:
            	if(jokerBarOpen) {
                	
                	do { 
                		++jokerCursor;
                		jokerCursor &= 3;
                	} while((jokerMasks[nameSlot] & 1 << jokerCursor) == 0);

                	lastScrollY  = -1;
                	chromeDrawn = false;
                }
            	break;
                
            case 7:
            	
            	if(!jokerBarOpen) {
                	showMessage(StringTable.get((byte) 37), 1);
                    chromeDrawn = false;
                    lastScrollY  = -1;
            	}
                break;
            case 8:
            	if(!jokerResultShown) {
            		
            		// Opens only while the player still has a joker and none has been used on this
            		// question; otherwise the bar stays closed.
            		if(!(jokerMasks[nameSlot] > 0 && pickedJoker == -1)) {
            			jokerBarOpen = false;
                	} else {
	                    jokerBarOpen = !jokerBarOpen;

	                    if(jokerBarOpen) {
                    		jokerCursor = 0;
                    		
	                        // The cursor starts on the lowest owned joker.
	                        while((jokerMasks[nameSlot] & (1 << jokerCursor)) == 0) {
	                            ++jokerCursor;
	                            jokerCursor &= 3;
	                        }
	                    }

                        
                        chromeDrawn = false;
                	}
            		lastScrollY  = -1;
            	}
            	break;
            case 9:
                // Moves on without points, but not on the last question.
                if(roundIndex < StringTable.questionCount - 1) {
                    pendingPoints = roundScores[nameSlot];
                    nextQuestion();
                }
                break;
        }
    }
    
    /**
     * Switches to the answer list scrolled to the top and forces a full repaint.
     */
    private void showAnswerList() {
        slideX = viewWidth;
        chromeDrawn = false;
        lastScrollY  = -1;
        scrollY = 0;
        subScreen = 25;
    }
    
    
    private void layoutAnswers() {

        font.setStyle(16);
    	int row = questionLines.length;

        ++row;
        
        penY = row * lineHeight;
        
        answerRowTops = new int[4];
        
        for(int i = 0; i < 4; ++i) {  
        	answerRowTops[i] = penY / lineHeight;
        	
        	String wrapText = wrapText(answerTexts[i], 
					innerWidth - 16 - 2 - 5, 
					lineHeight);
            
            int answerLineCount = StringTable.split(wrapText, '\n').length;
            
            row = row + answerLineCount;
                
            penY += answerLineCount * lineHeight;

        }

        ++row;
        
        // All lines plus one more, topOffset and 5 pixels, at least innerHeight.
        int totalHeight = row*lineHeight + topOffset + 5;

        if(totalHeight < innerHeight) {
        	totalHeight = innerHeight;
        }

        scrollBoundWidth = innerWidth;
        scrollBoundHeight = totalHeight;
    }
    
    
    
    /**
     * Counts the shown score up, grows the box and draws the feedback; without a detail text it
     * moves on by itself after the deadline.
     */
    private void drawFeedback() {
        if(isCorrect) {
            // Rises by 12 per frame until it reaches pendingPoints: from 100 to 150 it shows 112,
            // 124, 136, 148 and then 150.
            if(roundScores[nameSlot] + 12 < pendingPoints) {
                roundScores[nameSlot] += 12;
            } else {
                roundScores[nameSlot] = pendingPoints;
            }
        }
        
        // Stops at 100 here; drawBox caps the height further.
        if(boxHeight < 100) {
            boxHeight += 8;
        } else {
            boxHeight = 100;
        }
        
        
        if(feedbackDetail != null && feedbackDetail.length() > 0) {
            showFeedbackTitle(feedbackTitle, feedbackDetail, feedbackColor, boxHeight);
        } else {
            showBanner(feedbackTitle, feedbackColor, boxHeight);
        }
        
        // Continue by itself once the timeout has passed.
        if((feedbackDetail == null 
    		|| feedbackDetail.length() < 1) && System.currentTimeMillis() > deadline) {
            // Feeds key 99 to handleQuizKey, which treats it like a confirm key.
            pendingKey = 99;
            handleQuizKey();
        }
        
        drawSoftKeys(graphics, StringTable.get((byte) 14), StringTable.get((byte) 1));
    }

    private void showFeedbackTitle(String fbTitle, String fbDetail, int barColor, int boxHeight) {
        drawBox(fbTitle + "~" + fbDetail, barColor, boxHeight, false);
    }

    private void showBanner(String text, int barColor, int boxHeight) {
    	drawBox(text, barColor, boxHeight, true);
    }
    
    /**
     * boxHeight is in pixels. It is capped at twice largeSize for one line, or at twice mediumSize
     * plus 4 for title and detail. It always gets 8 more, so a call with 0 still draws an 8 pixel
     * strip.
     */
    private void drawBox(String text, int barColor, int boxHeight, boolean oneLine) {
    	
    	// A one-line banner may be twice largeSize tall, a title with detail twice mediumSize plus
    	// 4.
    	if(oneLine) {
			if(boxHeight > BitmapFont.largeSize * 2) {
				boxHeight = BitmapFont.largeSize<<1;
			}
    	} else {
			if(boxHeight > BitmapFont.mediumSize * 2) {
				boxHeight = (BitmapFont.mediumSize<<1) + 4;
			}
    	}

        boxHeight = boxHeight + 8;

        // Operator precedence makes this (viewHeight - boxHeight) >> 1, which centres the box
        // vertically. With a height of 208 and a box of 72 the top is at 68.
        int boxTop = viewHeight - boxHeight >> 1;
        
        graphics.setClip(0, boxTop, viewWidth, boxHeight);
        graphics.setColor(0);
        graphics.fillRect(0, boxTop, viewWidth, boxHeight);
        
        if(oneLine) {
            font.setStyle(16);
            
            font.drawText(text, 
        		viewWidth >> 1, 
        		viewHeight >> 1, 
        		42 + pulseOffset,
        		barColor, 
        		Graphics.HCENTER | Graphics.VCENTER);
        } else {
        	
        	String[] feedbackLines = StringTable.split(text, '~');
        	
            
            font.setStyle(16);
        	// A title wider than the screen is cut at a character break so that ".." still fits
        	// after it.
        	if(font.measureText(feedbackLines[0], BitmapFont.mediumSize) > viewWidth){
        		String ellipsis = "..";

        		String wrapped = wrapTextAnyBreak(feedbackLines[0], 
        				viewWidth - font.measureText(ellipsis, BitmapFont.mediumSize),
	            		BitmapFont.mediumSize);
        		
        		String[] breakLines = StringTable.split(wrapped, '\n');
        		feedbackLines[0] = breakLines[0] + ellipsis;
        	}

            int scrollWidth = font.measureText(feedbackLines[1], BitmapFont.mediumSize);

            // A detail wider than the screen scrolls from right to left and starts over at the
            // right edge once it has moved past its own width.
            boolean scrolling = scrollWidth > viewWidth;
            
            font.drawText(feedbackLines[0], 
        		viewWidth >> 1, 
        		boxTop + 6, 
        		BitmapFont.mediumSize, 
        		0x00FF00, 
        		Graphics.TOP | Graphics.HCENTER);
            
            if(scrolling){
            	
            	if(Math.abs(slideX)>scrollWidth){
            		slideX = viewWidth;
            	}
            	
        		font.drawText(feedbackLines[1], 
		    		slideX, 
		    		boxTop + 6 + BitmapFont.mediumSize, 
		    		BitmapFont.mediumSize, 
		    		barColor, 
		    		Graphics.TOP | Graphics.LEFT);
        		
        		slideX = slideX - 4;
            } else if(feedbackLines[1].equals("#")){
            	
            	// Bar chart with one bar per answer
            	int offTop = (boxTop + boxHeight) - 6;
            	
            	int graphHeight = boxHeight - 10 - BitmapFont.mediumSize;

            	int barX = viewWidth - 120 >> 1;
            	
            	for(int i = 0; i < 4; ++i, barX += 40){
            		
	            	graphics.setColor(barColor);
	            	
	            	int barHeight = (graphHeight * StringTable.percents[i] / 100);
	            	
	            	graphics.fillRect(barX - 8, 
	            		offTop - barHeight - 2, 
	            		16, 
	            		barHeight);
	            	
	            	
		            font.drawText("" + (i+1), 
		    			barX,
		    			offTop + 6, 
		    			BitmapFont.mediumSize, 
		    			0xFF0000, 
		    			Graphics.BOTTOM | Graphics.HCENTER);
            	}
            	
            } else {
	            font.drawText(feedbackLines[1], 
		    		viewWidth >> 1, 
		    		boxTop + 6 + BitmapFont.mediumSize, 
		    		BitmapFont.mediumSize, 
		    		barColor, 
		    		Graphics.TOP | Graphics.HCENTER);
				
            }
        }

        graphics.setColor(0);
        
        // Black lines every other pixel over the whole box, first columns and then rows, lay a
        // screen pattern over the text.
        for(int i = 0; i < viewWidth; i = i + 2){
        	graphics.drawLine(i, boxTop, i, boxTop + boxHeight);
        }
        
        for(int x = 1; x < boxHeight -1; x = x + 2){
        	graphics.drawLine(0, boxTop + x, viewWidth, boxTop + x);
        }
        
        // A light strip along the top and a darker one along the bottom.
        graphics.setColor(0xC9C9C9);
        graphics.fillRect(0, boxTop, viewWidth, 4);
        graphics.setColor(0x9D9D9D);
        graphics.fillRect(0, boxTop + boxHeight - 4, viewWidth, 4);
        
        graphics.setClip(0, 0, viewWidth, viewHeight);
    }
    
    /**
     * Scores the selected answer and sets up the feedback: the box grows from 0, and an answer
     * without detail text moves on after 4 seconds.
     */
    private void evaluateAnswer() {
        isCorrect = (selectedRow == correctAnswer);
        pendingPoints = (isCorrect ? roundScores[nameSlot] + roundPoints : roundScores[nameSlot]);
        
    	subScreen = 27;
    	boxHeight = 0;
    	deadline = System.currentTimeMillis() + 4000L;
        feedbackDetail = null;
        if(isCorrect) {
            feedbackTitle = StringTable.get((byte) 23);
            feedbackColor = 0x00FF00;
            // Only a correct answer can have a detail text, taken from StringTable for this round.
            if(StringTable.getDetail(roundIndex) != null 
					&& StringTable.getDetail(roundIndex).length() > 0) {
                feedbackDetail = StringTable.getDetail(roundIndex);
            }
        } else {
            feedbackTitle = StringTable.get((byte) 22);
            feedbackColor = 0xFF0000;
        }

        slideX = viewWidth;
    }

    /**
     * Shows each player's name and score; in two-player mode, when a player has gone out before
     * the last question and the other is still in, it asks whether the other one goes on.
     */
    private void drawResults() {
    	
        drawScreenChrome(null, null, null);
        drawFrame();

        font.setColors(0, 0x000066, 0xffff00, 0xff0000);

        int horizontalOffset = viewWidth >> 1;
        int verticalOffset = 10;

        font.setStyle(23);
        
		font.drawText(playerNames[0], horizontalOffset, 
			verticalOffset, BitmapFont.mediumSize, 0xffffff, 
			Graphics.TOP | Graphics.HCENTER);
        
        verticalOffset += BitmapFont.mediumSize;

        font.setStyle(5);
        
		font.drawText(roundScores[0] + " " 
			+ StringTable.get((byte) 19), 
			horizontalOffset, 
			verticalOffset, BitmapFont.largeSize, 
			0xffffff, 
			Graphics.TOP | Graphics.HCENTER);
        
        if(playerMode == 1) {
            verticalOffset += BitmapFont.largeSize;

            font.setStyle(23);
            
			font.drawText(playerNames[1], horizontalOffset, 
				verticalOffset, BitmapFont.mediumSize, 0xffffff, 
				Graphics.TOP | Graphics.HCENTER);
	        
	        verticalOffset += BitmapFont.mediumSize;

	        font.setStyle(5);
	        
			font.drawText(roundScores[1] + " " 
				+ StringTable.get((byte) 19), 
				horizontalOffset, 
				verticalOffset, BitmapFont.largeSize, 
				0xffffff, 
				Graphics.TOP | Graphics.HCENTER);
	        
            if(gameOver && roundIndex < StringTable.questionCount - 1 && !(playerOut[0] && playerOut[1])) {
                
            	// + binds tighter than &, so this is (activePlayer + 1) & 1, the player other than
            	// the one who went out.
            	showFeedbackTitle((playerNames[(activePlayer + 1 & 1)]), StringTable.get((byte) 26), 0xffff00, 100);

                drawSoftKeys(graphics, StringTable.get((byte) 27), StringTable.get((byte) 28));
            } else {
                font.setStyle(1);
                
    			font.setColors(0, 0, 0, 0);

                font.drawText(StringTable.get((byte) 21), 
                	viewWidth >> 1, 
                	contentHeight + margin + 3 - (BitmapFont.largeSize >> 1), 
                	BitmapFont.largeSize + wobbleOffset, 0xffffff, Graphics.HCENTER | Graphics.VCENTER);
             }
        } else {
            font.setStyle(1);
			font.setColors(0, 0, 0, 0);

            font.drawText(StringTable.get((byte) 21), 
               	viewWidth >> 1, 
               	contentHeight + margin + 3 - (BitmapFont.largeSize >> 1), 
               	BitmapFont.largeSize + wobbleOffset, 0xffffff, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Adds the finishing scores to the table and picks the next screen. Only a correct answer on
     * the last question leads to enterClosingPage. Every other end shows the table, or the menu
     * when a single player made no new entry.
     */
    private void handleResultsKey() {
        if(pendingKey != -1) {
        	
            // Results between rounds of a two-player game with nobody out: any key continues.
            if(!gameOver){
            	nextQuestion();
            } else {
                
            	switch(playerMode){
            	
		            case 1:
		                
		            	// A player who is out goes into the table now, both do when the game ends;
		            	// one who goes on alone does at the end.
		            	boolean goesOnAlone = !(playerOut[0] && playerOut[1])
		            		&& roundIndex < StringTable.questionCount - 1 && pendingKey == 6;
		            	
		            	if((playerOut[0] || !goesOnAlone) && insertScore(0)) {
		                    saveRecords();
		                }
		                
		            	if((playerOut[1] || !goesOnAlone) && insertScore(1)) {
		                    saveRecords();
		                }
		            	
		                if(playerOut[0] && playerOut[1]) {
		            		if(!isCorrect || roundIndex != StringTable.questionCount - 1) {
		                        enterScoreScreen();
		                    } else {
		                    	enterClosingPage();
		                    }
		                } else {
		                    // The remaining player continues alone.
		                    if(goesOnAlone) {
		                    	// The remaining player becomes player 0 of a one-player game and
		                    	// takes over name, score and jokers, so play continues in slot 0.
		                    	playerMode = 0;
		                        
			                	activePlayer = (activePlayer ^ 1);
		                        
			                	playerNames[0] = playerNames[activePlayer];
		                        roundScores[0] = roundScores[activePlayer];
		                        // Lets nextQuestion keep the score.
		                        pendingPoints = roundScores[0];
		                        jokerMasks[0] = jokerMasks[activePlayer];
		                        
		                        nameSlot = 0;
		                        
		                        gameOver = false;
		                        
		                        nextQuestion();
		                    } else {
		                    	
		                        if(!isCorrect || roundIndex != StringTable.questionCount - 1) {
		                            enterScoreScreen();
		                        } else {
		                        	enterClosingPage();
		                        }
		                    }
		                }
		                break;
		            default:
		            	// One player: a new table entry is saved and the table shown, otherwise
		            	// the menu opens; a correct last answer leads to the closing page either
		            	// way.
		            	if(insertScore(0)) {
		                    saveRecords();
		                    if(!isCorrect || roundIndex != StringTable.questionCount - 1) {
		                        enterScoreScreen();
		                    } else {
		                    	enterClosingPage();
		                    }
		                } else {
	                        if(!isCorrect || roundIndex != StringTable.questionCount - 1) {
		                        showMainMenu();
	                        } else {
	                        	enterClosingPage();
	                        }
		                }
		                break;
		        }
            
            }
        }
    }

	/**
	 * Measures the closing text to set the scroll height, then shows screen 3.
	 */
	private void enterClosingPage() {
        font.setStyle(16);
        
        try {
        	String text = StringTable.get((byte) 50);
        	
            String wrapText = wrapText(text, contentWidth - 4 - 2 - 5, lineHeight);
        	
        	String[] lines = StringTable.split(wrapText, '\n');
        	
	        int lineCount = lines.length + 1;
	
	        int totalHeight = lineCount*lineHeight + BitmapFont.mediumSize + 5 + 4;
	
	        if(totalHeight < innerHeight) {
	            totalHeight = innerHeight;
	        }
	
	        scrollBoundWidth = contentWidth - 4;
	        
	        scrollBoundHeight = totalHeight;
	        
        } catch(Exception e) { }
        
        lastScrollY = -1;
        
        scrollY = 0;
        
        screen = 3;
	}

	private void drawClosingPage() {
		if(lastScrollY != scrollY) {
	        graphics.setClip(0, 0, viewWidth, viewHeight);
	
	        drawScreenChrome(null, null, StringTable.get((byte) 15));
	        drawFrame();
	
	        int topX = margin + 3;
	        int topY = margin + 3;
	        
	        graphics.setClip(
	        	topX + 2, 
	        	topY + 2, 
	        	innerWidth, 
	        	innerHeight);
	        
	        font.setColors(0, 0x000066, 0, 0);
	        font.setStyle(21);
	        
        	// The title stays in place while the text below it scrolls.
        	font.drawText(StringTable.get((byte) 49), 
        			topX + 2 + 2, 
        			topY + 2 + 2, 
        			BitmapFont.mediumSize, 
        			0xFFFFFF, 
        			Graphics.TOP | Graphics.LEFT);
	
        	int offset = 2 + BitmapFont.mediumSize + lineHeight;
        	
			font.setStyle(16);
        	
        	String wrapText = wrapText(StringTable.get((byte) 50), contentWidth - 4 - 2 - 5, lineHeight);
        	
        	String[] textLines = StringTable.split(wrapText, '\n');
        	
        	for(int i = 0; i < textLines.length; ++i) {
				font.drawText(textLines[i], topX + 6 + 2, topY - scrollY + 2 + offset, lineHeight, 0, Graphics.TOP | Graphics.LEFT);
				offset += lineHeight;
            }
	        
	        graphics.setClip(0, 0, viewWidth, viewHeight);
	
	        if(scrollBoundHeight > innerHeight){
	        	graphics.drawImage(
	        		arrowUp, 
	        		viewWidth - margin, 
	        		topY + 2, 
	        		Graphics.TOP | Graphics.RIGHT);
	        	  
	        	graphics.drawImage(
	    			arrowDown, 
	    			viewWidth - margin, 
	    			topY + contentHeight - 2, 
	                Graphics.BOTTOM | Graphics.RIGHT);
	        }
	        
	        lastScrollY = scrollY;
        }
	}

    /**
     * Settles the current player's score and shows the results.
     */
    private void startRoundEnd() {
        roundScores[nameSlot] = pendingPoints;
        subScreen = 28;
        deadline = System.currentTimeMillis() + 2000L;
        slideX = viewWidth;
    }
    
    /**
     * Drops the references to the loaded images so their memory can be reclaimed; screens that
     * draw them need them loaded again.
     */
    public void releaseImages() {
    	
        wheelTopFade = null;
        wheelBottomFade = null;
        
        arrowUp = null;
        arrowDown = null;
        
        leftButton = null;
        rightButton = null;
        
        jokerBadge = null;

        jokerIcons = null;
        
        backgroundImage = null;
        headerImage = null;
        
        frameTiles = null;
    }

    /**
     * Returns a value from lo to hi inclusive; hi must not be below lo. Example: for 64 to 256,
     * nextInt() % 193 lies in -192 to 192, abs gives 0 to 192, and adding 64 gives the range.
     */
    private static int randomRange(int lo, int hi) {
        return Math.abs(random.nextInt() % (1 + hi - lo)) + lo;
    }
    
    private String wrapText(String text, int lineWidth, int charSize) {
    	return wrapTextImpl(text, lineWidth, charSize, false);
    }

    private String wrapTextAnyBreak(String text, int lineWidth, int charSize) {
    	return wrapTextImpl(text, lineWidth, charSize, true);
    }

    
    
	/**
	 * Greedy wrap: chars are added while the line stays under lineWidth. On overflow the line is
	 * cut at its last space, which becomes the newline, and the scan resumes after it; without
	 * such a space, or with breakAnyChar, a newline goes before the current char. Example with 1
	 * pixel chars and lineWidth 4: "AB CD" becomes "AB\nCD".
	 */
	private String wrapTextImpl(String text, int lineWidth, int charSize, boolean breakAnyChar) {

        StringBuffer buffer = new StringBuffer();
        

        for(int i = 0, lastSpace = 0, width = 0, lastNewline = 0, length = text.length(); i < length; ++i) {
        	
        	char curChar = text.charAt(i);
        	
        	
        	int charWidth = font.measureChar(curChar, charSize);

        	if(!breakAnyChar && curChar == ' ') {
        		lastSpace = i;
        	}
        	
        	// Strictly less, so a line stays narrower than lineWidth unless a single character is
        	// wider.
        	if(width + charWidth < lineWidth) {
    			buffer.append(curChar);
        		width = width + charWidth;
        	} else {
        		
        		if(lastSpace == lastNewline) {
        			// No space to break at: break before the current character
        			
        			lastSpace = i;
        			
        			buffer.append("\n");
        			buffer.append(curChar);
        			
        			width = charWidth;
        		} else {
        			// Break at the last space and continue after it
        			
        			// Newlines put into long words move the buffer buffer.length() - i ahead.
        			buffer.delete(lastSpace + buffer.length() - i, buffer.length());
        			buffer.append("\n");
        			
        			width = 0;
        		}
        		
        		lastNewline = lastSpace;
        		
        		i = lastSpace;
        	}
        }
        
        return buffer.toString();
    }
    
    /**
     * Opens or creates the store "quiz" and returns record 1 if the store holds exactly one
     * record, else null; the store is closed whenever it was opened.
     */
    private static byte[] readRecord() {
        byte[] data = null;
        try {
			RecordStore store = null;
			try {
	            store = RecordStore.openRecordStore("quiz", true);
	            if(store.getNumRecords() == 1) {
	                data = store.getRecord(1);
	            }
			} catch(Exception e) {
			} finally {
				if(store != null) {
					try {
						store.closeRecordStore();
				    } catch(Exception ex) {
				        // ignore
				    }
				}
			}
        } catch(Exception ex) {
        	ex.printStackTrace();
        }
        return data;
    }

    // Serialize buffer to persistent storage
    private static void writeRecord(byte[] data) {
        try {
            RecordStore store = null;
            try {
                store = RecordStore.openRecordStore("quiz", true);
                // A new store gets the data as its first record, and later saves overwrite record
                // 1.
                if(store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
            } catch(Exception e) {
            } finally {
            	if(store != null) {
                    try {
                        store.closeRecordStore();
                    } catch(Exception ex) {
                        // ignore
                    }
            	}
            }
        } catch(Exception ex) {
        	ex.printStackTrace();
        }
    }
    
    /**
     * Background image, an optional title below the header image, and the soft keys.
     */
    private void drawScreenChrome(String topTitle, String skLeft, String skRight) {
        if(backgroundImage != null){
        	graphics.drawImage(backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
        

        font.setColors(0, 0x000066, 0, 0);
        font.setStyle(21);

        if(topTitle != null && !topTitle.equals("")) {
			font.drawText(topTitle, 
				4, 
				headerImage.getHeight(), 
				BitmapFont.mediumSize, 
				0xFFFFFF, 
				Graphics.TOP | Graphics.LEFT);
		}
        
        drawSoftKeys(graphics, skLeft, skRight);
    }

    /**
     * Each label sits in a dark bar a third of the screen wide in a bottom corner, centred in its
     * bar; a null or empty label leaves its corner empty. Example: 176 wide gives 58 pixel bars,
     * and a label 30 wide starts at (58 - 32) / 2 = 13.
     */
    private void drawSoftKeys(Graphics g, String skLeft, String skRight) {
        font.setStyle(16);
        
        byte barHeight = BitmapFont.smallSize;

        int barWidth = viewWidth/3;

        if(skLeft != null && !(skLeft.equals("")) ) {
        	
            int textWidth = font.measureText(skLeft, smallTextSize) + 2;
            
            g.setColor(0x000066);
            g.fillRect(0, viewHeight - barHeight, barWidth, barHeight);

            g.setColor(0xffffff);
            g.drawRect(0,
            	viewHeight - barHeight - 1, 
            	barWidth, 
            	barHeight);

            // Operator precedence makes this (barWidth - textWidth) >> 1.
            font.drawText(skLeft, 
            	barWidth - textWidth >> 1, 
            	viewHeight,
            	smallTextSize, 
            	0xFFFFFF,
            	Graphics.BOTTOM | Graphics.LEFT);
        }
        
        if(skRight != null && !(skRight.equals("")) ) {
        	
            int textWidth = font.measureText(skRight, smallTextSize) + 2;
            
            g.setColor(0x000066);
            
            g.fillRect(
            	viewWidth - barWidth, 
            	viewHeight - barHeight, 
            	barWidth, 
            	barHeight);

            g.setColor(0xffffff);

            
            g.drawRect(
        		viewWidth - barWidth - 1, 
        		viewHeight - barHeight - 1, 
        		barWidth, barHeight);
            			
            font.drawText(skRight, 
            	viewWidth - (barWidth - textWidth >> 1), 
            	viewHeight, 
            	smallTextSize, 
            	0xFFFFFF, 
            	Graphics.BOTTOM | Graphics.RIGHT);
        }
    }
    
    /**
     * Fills the content area white at (6, 6) and draws the tiled edges, corners, border lines and
     * shaded side lines; it needs all six frameTiles and restores the caller's clip.
     */
    private void drawFrame() {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        
        graphics.setColor(0xFFFFFF);
        graphics.setClip(6, 6, contentWidth, contentHeight);
        graphics.fillRect(6, 6, contentWidth, contentHeight);
        
        // Left and right edges
        int leftHeight = frameTiles[4].getHeight();
        // Edge tiles repeat downwards from 2 pixels below the top.
        for(int y = 2; y < contentHeight; y += leftHeight) {
            graphics.drawImage(frameTiles[4], 8, 6 + y, Graphics.TOP | Graphics.LEFT);
        }
        
        if(cornerFiller != null) {
            graphics.drawImage(cornerFiller, 8 + frameTiles[4].getWidth(), 8 + BitmapFont.mediumSize, Graphics.TOP | Graphics.LEFT);
        }
        
        int rightHeight = frameTiles[5].getHeight();
        for(int y = 2; y < contentHeight; y += rightHeight) {
            graphics.drawImage(frameTiles[5], 6 + contentWidth - 2, 6 + y, Graphics.TOP | Graphics.RIGHT);
        }
        
        // Corners
        graphics.drawImage(frameTiles[0], 6, 6, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(frameTiles[1], 6 + contentWidth, 6, Graphics.TOP | Graphics.RIGHT);
        graphics.drawImage(frameTiles[2], 6, 6 + contentHeight, Graphics.BOTTOM | Graphics.LEFT);
        graphics.drawImage(frameTiles[3], 6 + contentWidth, 6 + contentHeight, Graphics.BOTTOM | Graphics.RIGHT);
        
        // Top and bottom borders
        graphics.setColor(borderTopColor);
        graphics.drawLine(6 + frameTiles[0].getWidth(), 6, 6 + contentWidth - frameTiles[1].getWidth(), 6);
        graphics.setColor(borderTopShade);
        graphics.drawLine(6 + frameTiles[0].getWidth(), 7, 6 + contentWidth - frameTiles[1].getWidth(), 7);
        graphics.setColor(borderBottomColor);
        graphics.drawLine(6 + frameTiles[2].getWidth(), 6 + contentHeight - 2, 6 + contentWidth - frameTiles[3].getWidth(), 6 + contentHeight - 2);
        graphics.setColor(borderBottomShade);
        graphics.drawLine(6 + frameTiles[2].getWidth(), 6 + contentHeight - 1, 6 + contentWidth - frameTiles[3].getWidth(), 6 + contentHeight - 1);
        
        // Shaded side lines
        int edgeHeight = contentHeight - frameTiles[0].getHeight() - frameTiles[2].getHeight();
        int[] panelGradient = BitmapFont.gradient(edgeHeight, panelColorA, panelColorB);
        int[] edgeGradient = BitmapFont.gradient(edgeHeight, panelEdgeA, panelEdgeB);
        for(int i = 0; i < edgeHeight; ++i) {
            graphics.setColor(panelGradient[i]);
            graphics.fillRect(6, 6 + frameTiles[0].getHeight() + i, 1, 1);
            graphics.fillRect(6 + contentWidth - 2, 6 + frameTiles[0].getHeight() + i, 1, 1);
            graphics.setColor(edgeGradient[i]);
            graphics.fillRect(7, 6 + frameTiles[0].getHeight() + i, 1, 1);
            graphics.fillRect(6 + contentWidth - 1, 6 + frameTiles[0].getHeight() + i, 1, 1);
        }
        
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
    
    /**
     * Key 1 lowers the demo line height down to 2, key 2 raises it and keeps it below 256, and
     * keys 3 and 6 go back to the intro.
     */
    private void handleFontDemoKey() {
        switch(pendingKey) {
            case 1:
                --demoLineHeight;
                if(demoLineHeight < 2) {
                    demoLineHeight = 2;
                }
                break;
            case 2:
                ++demoLineHeight;
                demoLineHeight &= 0xFF;
                break;
            case 3:
            case 6:
                loadPixelData();
                break;
        }
    }

	/**
	 * Draws guide lines every demoLineHeight pixels and one sample text per font style at that
	 * height, with the height printed in the platform font.
	 */
	private void drawFontDemo() {
        graphics.setColor(0xCCCCCC);
        graphics.fillRect(0, 0, viewWidth, viewHeight);

        graphics.setColor(0x999999);

        for(int i = 0; i < viewHeight; i = i + demoLineHeight){
        	graphics.drawLine(0, i, viewWidth, i);
        }
        
        int h = demoLineHeight;

        if(font == null) {
            return;
        }

        font.setColors(0, 0, 0, 0);
        font.setStyle(0);
	    
        font.drawText("Normale Schrift", 0, h, demoLineHeight, 0, Graphics.TOP | Graphics.LEFT);
        h = h + demoLineHeight;

        font.setStyle(16);
	    
        font.drawText("Dicke Schrift", 0, h, demoLineHeight, 0, Graphics.TOP | Graphics.LEFT);
        h = h + demoLineHeight;
        
        font.setStyle(17);
	    
        font.drawText("Dick und Outlined", 0, h, demoLineHeight, 0xFFFFFF, Graphics.TOP | Graphics.LEFT);
        h = h + demoLineHeight;
        
        font.setStyle(1);
        
        font.drawText("D\u00fcnn und Outlined", 0, h, demoLineHeight, 0xFFFFFF, Graphics.TOP | Graphics.LEFT);
        h = h + demoLineHeight;
        
        font.setColors(0, 0, 0xff0000, 0xffff00);
        font.setStyle(2);
        
        font.drawText("Verlauf und d\u00fcnn", 0, h, demoLineHeight, 0xFFFFFF, Graphics.TOP | Graphics.LEFT);
        h = h + demoLineHeight;
        
        font.setStyle(23);
	    
        font.drawText("Alles drin", 0, h, demoLineHeight, 0xFFFFFF, Graphics.TOP | Graphics.LEFT);
        h = h + demoLineHeight;

        graphics.setColor(0);
        graphics.drawString("h: " + demoLineHeight, 2, viewHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
    }
    
    /**
     * Creates the font from its description without the load call of loading step 0 and shows the
     * demo at line height 13.
     */
    private void initFontDemo() {
        font = new BitmapFont("/f00.vfd");
        screen = 100;
        demoLineHeight = 13;
    }
}
