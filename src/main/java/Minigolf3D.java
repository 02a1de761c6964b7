/*
 * Runs a minigolf game on a MIDP canvas as one state machine: update advances the numbered state
 * each tick, paint draws the matching screen, and the key and command handlers mostly set flags or
 * a pending action that update and processPendingAction then act on. Play itself, state 3, is
 * handed to a GameEngine, while this class keeps the score table, the chosen slots, the hole and
 * course numbers and an image cache in static fields that scoring, painting and saving all share.
 * Progress is stored in two RecordStore records, one holding a header and the score table and one
 * holding the engine's own state, and startNewGame reads them back to resume. An isometric
 * renderer draws a terrain map, noise-coloured ground, objects and edge lines into an offscreen
 * image. The static block sets the font and the font-based offsets that initLayout reads, and
 * buildTables fills sineTable, which paintWavyText and drawObjects read.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import core.GameContext;
import core.GameEngine;
import core.Grid;
import j2me.CanvasKeyMapper;
import j2me.FileSurfaceFactory;
import j2me.ImageSurface;
import j2me.JavaTextureFactory;
import timing.SimpleValueSource;
import timing.ValueSource;

/**
 * States used by update and paint: 3 play, 5 hole result dialog, 6 scorecard, 7 slot choice, 9
 * hole intro dialog, 10 hole set-up, 11 slot dialog, 12 new game set-up, 13 cheat message, 14
 * per-hole points message, 15 points tally, 16 final result and 17 offscreen render. State 18 has
 * no case in either method, so it idles until processPendingAction runs.
 */
public class Minigolf3D extends GameMIDlet implements GameHandler {

    /**
     * Set only by the # key while cheats are on. It makes state 3 end the hole on its next update
     * and stops that update from replacing the 4 strokes the key set; state 10 clears it before
     * each hole.
     */
    private boolean quitRequested;
    /**
     * A single bold medium proportional font, created in the static block. lineHeight, fontHeight
     * and every offset built from fontHeight come from its height, so changing it moves the whole
     * score and tally layout.
     */
    static Font font;
    /**
     * This value and the other non-final layout values below are recomputed from screenWidth and
     * screenHeight by initLayout; the static final ones are fixed in the static block from the
     * font height.
     */
    static int centerX;
    static int centerY;
    static int textTopY;
    static int textBottomY;
    static int boxWidth;
    static int boxHeight;
    static int marginSize;
    static int textBoxWidth;
    static int textBoxHeight;
    static int textBoxY;
    static int overlayWidth;
    static int overlayHeight;
    static int halfWidth;
    static int barWidth;
    static int barAreaHeight;
    static int barX;
    static int barY;
    static int altWidth;
    static int altHeight;
    static int altX;
    static int altY;
    static int gridAreaHeight;
    /**
     * Row pitch of the scorecard; computeScores divides gridAreaHeight by it to get rowsPerPage.
     */
    static final int lineHeight;
    static int columnWidth;
    /**
     * Scorecard rows per page, at most 10, set in computeScores and read by paintScorecard.
     */
    private int rowsPerPage;
    /**
     * Page count for whichever screen is paging now: computeScores sets it for the scorecard and
     * computeTallyLayout overwrites it for the tally, so each must run before its own state reads
     * it.
     */
    private int pageCount;
    static int arrowCenterX;
    static int arrowBottomY;
    /**
     * One-line pages of text 86, refreshed by loadScoreTitle; drawScoreTitle shows the first line
     * of one page and moves to the next page every 3000 ms.
     */
    private String scoreLines[][];
    static final int fontHeight;
    static final int smallGap;
    static int nameCenterX;
    static final int gap;
    /**
     * Both are set once in the constructor. drawScoreTitle reads them to decide whether the
     * current slot's sprite, outside state 15, or the leader's sprite, in state 15, is drawn.
     */
    boolean showSlotSprite;
    boolean showLeaderSprite;
    static int slotSpriteCenterX;
    static final int slotSpriteY;
    static final int listTopY;
    static int panelHeight;
    static int panelWidth;
    static int tableWidth;
    static int listCenterX;
    static final int topArrowY;
    static int bottomArrowY;
    static int columnSpacing;
    static final int arrowTopY;
    /**
     * Tally grid values from computeTallyLayout: the gap around each cell, the cell size taken
     * from image 56, and how many cells fit into tableWidth on one page.
     */
    private int cellGap;
    private int cellWidth;
    private int columnsPerRow;
    static int splashCenterX;
    static int splashCenterY;
    /**
     * Slot index drawn under the wavy final text; buildTextImages stores the value passed by state
     * 15, which is getSlotOrder(bestSlot).
     */
    private int splashSpriteId;
    /**
     * True when the top point total is shared. The final screen then names no winner, and
     * paintWavyText skips the sprite.
     */
    private boolean isTie;
    /**
     * Horizontal offset of each letter image from the first one. Entry 0 is always 0, and the last
     * entry is where the last letter starts.
     */
    private int letterOffsets[];
    private int textWidth;
    private Image letterImages[];
    /**
     * Returned as is by getKeyCodes.
     */
    static final int gameKeyCodes[] = { 43 };
    /**
     * Static copy of soundPlayer, taken in the constructor before any other set-up.
     */
    private static SoundPlayer sharedSoundPlayer;

    /**
     * Switches to the course loop for the current hole. It is called from startGame and at the end
     * of every hole set-up in startNewGame, so the track follows holeNumber as it changes; stopAll
     * runs first, so the course track replaces whatever was playing.
     */
    private void playCourseMusic()
    {
        soundPlayer.stopAll();
        int musicId;
        // Even hole numbers use music 126. Odd ones and hole 0 use 125.
        if(holeNumber == 0)
            musicId = 125;
        else
        if(holeNumber % 2 == 0)
            musicId = 126;
        else
            musicId = 125;
        soundPlayer.play(musicId, -1);
    }


    /**
     * Starts the menu loop without stopping other sounds. processPendingAction and state 5 call
     * stopAll first, and updateSound calls this when sound has just been switched back on.
     */
    private void playMenuMusic()
    {
        soundPlayer.play(124, -1);
    }


    /**
     * Drops the cached images and the letter images and closes open resource streams. It is called
     * around most state changes to free memory; getImage then reloads each image from resources
     * the next time it is asked for.
     */
    void clearOnExit()
    {
        imageCache = null;
        letterImages = null;
        ResourceReader.closeStreams();
    }

    /**
     * Derives every screen-size layout value. It reads marginSize, listTopY, fontHeight, smallGap
     * and topArrowY from the static block, and the constructor calls it last. On a 240x320 screen
     * it gives centerX 120, centerY 160, textTopY 119, textBottomY 201, boxWidth 200 and boxHeight
     * 280.
     */
    private void initLayout()
    {
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
        textTopY = centerY - 25 - 16;
        textBottomY = centerY + 25 + 16;
        boxWidth = screenWidth - 40;
        boxHeight = screenHeight - 40;
        textBoxWidth = boxWidth - 1;
        // Text area for mode 0 dialogs, placed at the bottom of the box inset 20 px from the
        // screen edges. A 240x320 screen gives textBoxHeight 280-50-10=220 and textBoxY
        // 20+280-220-1=79, which leaves the top 59 px of the box for the slot sprite.
        textBoxHeight = boxHeight - 50 - marginSize * 2;
        textBoxY = 20 + boxHeight - textBoxHeight - 1;
        overlayWidth = screenWidth - 30;
        overlayHeight = screenHeight - 30;
        halfWidth = screenWidth / 2;
        barWidth = overlayWidth - 10;
        // Panel used by the mode 1 and mode 2 dialogs, 15 px inside the screen. For 240x320,
        // overlayHeight is 290, barAreaHeight is 290-81=209 and barY is 15+290-5-209=91, so the
        // panel ends 5 px above the overlay's bottom edge and the space above it holds the sprite.
        barAreaHeight = overlayHeight - 50 - 10 - 5 - 16;
        barX = 20;
        barY = 15 + overlayHeight - 5 - barAreaHeight;
        altWidth = barWidth - 0;
        altHeight = barAreaHeight - 0;
        altX = barX + 0;
        altY = barY + 0;
        // Scorecard body height, between the header band and the bottom arrow. A 320-px screen
        // gives 248, and arrowBottomY becomes 54+248+6=308; 54 is the y at which paintScorecard
        // starts its rows.
        gridAreaHeight = screenHeight - 36 - 6 - 6 - 12 - 12;
        columnWidth = (screenWidth - 0) / 6;
        arrowCenterX = screenWidth / 2;
        arrowBottomY = 54 + gridAreaHeight + 6;
        nameCenterX = screenWidth / 2;
        slotSpriteCenterX = screenWidth / 2;
        panelHeight = screenHeight - listTopY - 4;
        panelWidth = screenWidth - 0;
        // Used as a vertical extent: computeTallyLayout stacks the tally cells downward inside it.
        // It is the screen height minus the title line with its gaps and the two 12-px arrows with
        // their 6-px spacing, and bottomArrowY then sits 6 px below it.
        tableWidth = screenHeight - fontHeight - smallGap * 2 - 0 - 0 - 6 - 6 - 12 - 12;
        listCenterX = screenWidth / 2;
        bottomArrowY = topArrowY + 12 + 6 + tableWidth + 6;
        columnSpacing = (screenWidth - 0) / 3;
        splashCenterX = screenWidth / 2;
        // The final screen's sprite is centred three quarters of the way down, below the wavy text
        // that paintWavyText draws around screenWidth/4.
        splashCenterY = (screenHeight * 3) / 4;
    }

    /**
     * Prepares state 16. It clears the high-score dialog flags, sets the border colour that
     * drawSelector uses and renders each character of text into its own small image, then records
     * the letter offsets and the start time that paintWavyText animates from. buildTables is
     * called because paintWavyText reads sineTable.
     */
    private void buildTextImages(String text, int spriteId)
    {
        messageShown = false;
        dialogPending = false;
        borderColor = 0x7AFFC8;
        splashSpriteId = spriteId;
        char chars[] = text.toCharArray();
        letterImages = new Image[chars.length];
        for(int index = 0; index < chars.length; index++)
        {
            String letter = (new Character(chars[index])).toString();
            // Each image is the character's advance plus 2 px wide and one font line high. It is
            // filled with the same green as paintBackground, so the letter blocks blend into the
            // background.
            letterImages[index] = Image.createImage(font.charWidth(chars[index]) + 2, font.getHeight());
            Graphics graphics = letterImages[index].getGraphics();
            graphics.setColor(0x00CC7E);
            graphics.fillRect(0, 0, letterImages[index].getWidth(), letterImages[index].getHeight());
            // Four copies are drawn in changing colours, from offset 3,3 back to 0,0, so the last
            // copy at the top-left ends up in front and the others form a layered shadow; anchor
            // 20 is TOP|LEFT.
            graphics.setColor(0xFC4419);
            graphics.drawString(letter, 3, 3, 20);
            graphics.setColor(0xFC7019);
            graphics.drawString(letter, 2, 2, 20);
            graphics.setColor(0xFCBF05);
            graphics.drawString(letter, 1, 1, 20);
            graphics.setColor(0xE2FC05);
            graphics.drawString(letter, 0, 0, 20);

        }

        buildTables();
        textWidth = font.stringWidth(text);
        letterOffsets = new int[chars.length];
        // Each letter starts where the previous letter's width plus 2 px ends; with a first letter
        // 8 px wide, the offsets run 0, 10 and so on.
        for(int index = 1; index < chars.length; index++)
            letterOffsets[index] = letterOffsets[index - 1] + font.charWidth(chars[index - 1]) + 2;

        // stateStartTime becomes time zero for the wave animation.
        stateStartTime = currentTime;
    }

    /**
     * Draws the final text: the whole line sweeps left and right while each letter bobs on a sine
     * wave with its own phase. buildTextImages must have run first, because this reads
     * letterOffsets and letterImages.
     */
    private void paintWavyText(Graphics graphics)
    {
        int elapsed = currentTime - stateStartTime;
        paintBackground(graphics);
        // elapsed/16 masked to 0..2047 and then folded gives a triangle wave 0..1024..0 that
        // repeats every 32768 ms.
        int wave = elapsed >> 4 & 0x7ff;
        if(wave > 1023)
            wave = 2048 - wave;
        // The centre term (screenWidth - L)/2 places the text, L being the last letter's offset,
        // and the first term swings it by up to L - screenWidth either way. With screenWidth 240
        // and L 400, startX is -240 at wave 0, -80 at 512 and 80 at 1024, so both ends of a long
        // line scroll into view.
        int startX = ((wave - 512) * (letterOffsets[letterOffsets.length - 1] - screenWidth) >> 9) + ((screenWidth - letterOffsets[letterOffsets.length - 1]) >> 1);
        // The loop stops at the first missing letter image.
        for(int index = 0; index < letterImages.length && letterImages[index] != null; index++)
        {
            int x = startX + letterOffsets[index];
            // sineTable holds 1024 entries within ±1023, so each letter moves at most one font
            // height above or below screenWidth/4. Adding 50 per letter gives each letter its own
            // phase, and & 0x3ff wraps the index.
            int y = screenWidth / 4 + ((sineTable[(elapsed >> 1) + index * 50 & 0x3ff] * font.getHeight()) >> 10);
            graphics.drawImage(letterImages[index], x, y, 0);
        }

        if(!isTie)
            drawSelector(graphics, splashCenterX, splashCenterY, splashSpriteId, 2);
    }

    /**
     * Sets defaults and builds the lookup tables. It registers the platform loaders with
     * GameContext before the GameEngine is created, then creates the engine, the frame clock, the
     * logo, the two commands and the layout.
     */
    public Minigolf3D()
    {
        isTie = false;
        showSlotSprite = true;
        showLeaderSprite = false;
        splashPhase = -1;
        splashDeadline = -1;
        pendingAction = 0;
        soundEnabled = true;
        introPlayed = true;
        showTips = true;
        saveRecordName = "saveData";
        levelRecordName = "saveData3d";
        messageShown = false;
        dialogPending = false;
        slotPicked = false;
        selectedSlot = 0;
        selectedCount = 0;
        borderColor = 0x663F;
        sharedSoundPlayer = soundPlayer;
        buildTables();
        GameContext.setResourceReader(new j2me.JavaResourceLoader());
        GameContext.setImageLoader(new JavaTextureFactory());
        GameContext.setSurfaceFactory(new FileSurfaceFactory());
        GameContext.setSceneLoader(new m3g.MeshLoader());
        GameContext.setHeightOffset(6.0F);
        // The engine gets a key mapper on gameCanvas and an ImageSurface the size of the screen;
        // paintWorld later asks it to render at the same size.
        game = new GameEngine(new CanvasKeyMapper(gameCanvas), new ImageSurface(screenWidth, screenHeight), 0, screenWidth, screenHeight);
        // frameClock's value is passed to game.update on every play tick.
        frameClock = new SimpleValueSource(60);
        logoImage = ResourceReader.loadImage(18, "r");
        // startCommand, labelled with text 7, makes commandAction request pendingAction 2.
        // exitCommand, labelled with text 6, acts as select in slot choice and leaves the
        // scorecard.
        startCommand = new Command(ResourceReader.getText(7), Command.BACK, 1);
        exitCommand = new Command(ResourceReader.getText(6), Command.OK, 1);
        initGame();
        initLayout();
    }

    private void initGame()
    {
    }

    protected void onShow()
    {
    }

    /**
     * Loads both records, then sets Config value 22 to 1 when there is no saved header and to 0
     * when there is one. Sounds 125 to 128 are loaded here, and 123 is loaded with the title
     * images.
     */
    protected void initResources()
    {
        loadSavedData();
        if(saveBytes == null)
            Config.setValue(22, 1);
        else
            Config.setValue(22, 0);
        soundPlayer.load(125);
        soundPlayer.load(126);
        soundPlayer.load(127);
        soundPlayer.load(128);
    }

    /**
     * Resets the text box scroll and starts the menu loop.
     */
    protected void enterMenu()
    {
        TextBox.scroll(0);
        playMenuMusic();
    }

    /**
     * Only schedules pendingAction 2; the save and the menu switch happen later in
     * processPendingAction.
     */
    protected void onExit()
    {
        pendingAction = 2;
    }

    protected void onResume()
    {
    }

    /**
     * Either array is null when its record is missing or cannot be read, because readRecord
     * swallows every exception.
     */
    protected void loadSavedData()
    {
        saveBytes = readRecord(saveRecordName);
        levelBytes = readRecord(levelRecordName);
    }

    /**
     * Writes the current hole and the score table to saveRecordName, and the engine's state to
     * levelRecordName. It returns early and leaves both records as they are when cheats are on, or
     * after hole 9 in perfectMode.
     */
    protected void saveGame()
    {
        // clearOnExit runs first, so it happens even when nothing is saved.
        clearOnExit();
        // Nothing is saved while cheats are on, or after hole 9 in perfectMode.
        if(cheatEnabled)
            return;
        if(holeNumber == 9 && perfectMode)
            return;
        // Save layout: header bytes 0..15, chosen slots from 20, score table from 30.
        byte data[] = new byte[300];
        data[0] = (byte)courseNumber;
        data[1] = (byte)holeNumber;
        data[2] = (byte)parValue;
        // Before play of a started hole runs, one stroke less is saved.
        if(hasStarted == 0)
            data[3] = (byte)strokes;
        else
            data[3] = (byte)(strokes - 1);
        // Each total is stored as three little-endian bytes, so only its low 24 bits survive; 1000
        // is written as 232, 3, 0.
        data[4] = (byte)totalPar;
        data[5] = (byte)(totalPar >> 8);
        data[6] = (byte)(totalPar >> 16);
        data[7] = (byte)totalScore;
        data[8] = (byte)(totalScore >> 8);
        data[9] = (byte)(totalScore >> 16);
        data[10] = (byte)totalStrokes;
        data[11] = (byte)(totalStrokes >> 8);
        data[12] = (byte)(totalStrokes >> 16);
        data[13] = (byte)playerIndex;
        data[14] = (byte)gameMode;
        // Byte 15 is the slot count. startNewGame sizes playerSlots from it and reads that many
        // bytes from offset 20, so at most 10 slots fit before the score table starts at 30.
        data[15] = (byte)playerSlots.length;
        for(int index = 0; index < playerSlots.length; index++)
            data[index + 20] = playerSlots[index];

        for(int row = 0; row < 10; row++)
        {
            for(int column = 0; column < 10; column++)
            {
                // Each cell takes two little-endian bytes, so 300 becomes 44, 1. The 100 cells
                // fill bytes 30 to 229, and startNewGame reads them back unsigned, so values up to
                // 65535 round-trip.
                data[30 + (column + row * 10) * 2] = (byte)scoreTable[row][column];
                data[31 + (column + row * 10) * 2] = (byte)(scoreTable[row][column] >> 8);
            }

        }

        // writeRecord deletes each store before writing, so old data never stays behind a new
        // record.
        writeRecord(saveRecordName, data);
        writeRecord(levelRecordName, game.saveState());
    }

    /**
     * Opens an existing store without creating one and returns record 1, the first record ever
     * added to it. Any failure, such as a missing store, gives null.
     */
    public static byte[] readRecord(String name)
    {
        byte data[] = null;
        RecordStore store = null;
        try
        {
            store = RecordStore.openRecordStore(name, false);
            data = store.getRecord(1);
        }
        catch(Exception err)
        {
        }
        finally
        {
            // An opened store is closed even when the read fails, so it can still be deleted.
            try { if(store != null) store.closeRecordStore(); } catch(Exception err) { }
        }
        return data;
    }

    /**
     * Replaces a store with a single record holding data. The old store is always deleted first,
     * so passing null only clears it; all errors are ignored.
     */
    public static void writeRecord(String name, byte data[])
    {
        try
        {
            RecordStore.deleteRecordStore(name);
        }
        catch(Exception err) { }
        if(data == null)
            return;
        RecordStore store = null;
        try
        {
            store = RecordStore.openRecordStore(name, true);
            // The store was created just above, so this record gets id 1, the id that readRecord
            // asks for.
            store.addRecord(data, 0, data.length);
        }
        catch(Exception err) { }
        finally
        {
            // The store is closed even when the add fails, so the next save can delete it.
            try { if(store != null) store.closeRecordStore(); } catch(Exception err) { }
        }
    }

    /**
     * Loads the three splash images and the title music; releaseTitleImages drops the images
     * again.
     */
    protected void loadTitleImages()
    {
        splashImage = ResourceReader.loadImage(19, "r");
        titleImage = ResourceReader.loadImage(20, "r");
        helpImage = ResourceReader.loadImage(22, "r");
        soundPlayer.load(123);
    }

    protected void releaseTitleImages()
    {
        splashImage = null;
        titleImage = null;
        helpImage = null;
    }

    /**
     * Steps the three-phase splash and returns false once it has finished. Phase -1 means idle:
     * the first call sets a 2000 ms deadline for phase 0; phase 0 then moves to phase 1 with
     * another 2000 ms, phase 1 moves to phase 2 with 5000 ms, and phase 2 returns to -1. Starting
     * at now 1000, the phases change at 3001, 5002 and 10003 at the latest. A set skipSplash makes
     * the next step happen at once and is cleared after that step, so one key press skips one
     * phase.
     */
    protected boolean updateSplash(int unused, int now)
    {
        boolean keepGoing = true;
        // Phase -1 is also the value keyPressed checks, so normal key mapping resumes as soon as
        // the splash ends.
        if(splashPhase == -1)
        {
            splashDeadline = now + 2000;
            splashPhase = 0;
        }
        if(splashPhase == 0 && (splashDeadline < now || skipSplash))
        {
            splashDeadline = now + 2000;
            splashPhase = 1;
            skipSplash = false;
        }
        if(splashPhase == 1 && (splashDeadline < now || skipSplash))
        {
            splashDeadline = now + 5000;
            splashPhase = 2;
            skipSplash = false;
            // The title loop plays only when Config value 16 is 0, the same test that updateSound
            // uses for sound on.
            if(Config.getValue(16) == 0)
                soundPlayer.play(123, -1);
        }
        if(splashPhase == 2 && (splashDeadline < now || skipSplash))
        {
            splashPhase = -1;
            keepGoing = false;
            skipSplash = false;
        }
        return keepGoing;
    }

    /**
     * Phases 0 and 1 centre splashImage and titleImage on white, anchor 3 being HCENTER|VCENTER;
     * phase 2 draws helpImage on black.
     */
    protected void paintSplash(Graphics graphics)
    {
        if(splashPhase == 0)
        {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.setColor(0xffffff);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            if(splashImage != null)
                graphics.drawImage(splashImage, screenWidth >> 1, screenHeight >> 1, 3);
        } else
        if(splashPhase == 1)
        {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.setColor(0xffffff);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            if(titleImage != null)
                graphics.drawImage(titleImage, screenWidth >> 1, screenHeight >> 1, 3);
        } else
        if(splashPhase == 2)
        {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            // In the y argument - binds before >>, so the help image is drawn at x 0 with y =
            // (screenHeight - height) / 2, centred vertically.
            if(helpImage != null)
                graphics.drawImage(helpImage, 0, screenHeight - helpImage.getHeight() >> 1, 20);
        }
    }

    /**
     * Sets up the hole given by courseNumber and holeNumber for the current slot, either fresh or
     * from the saved records, then picks the dialog or play state that follows. saveBytes and
     * levelBytes are used here and then cleared, so only the first hole after a resume reads them;
     * every later call starts its hole fresh with game.startHole.
     */
    void startNewGame()
    {
        clearOnExit();
        // A local copy is kept because saveBytes is cleared before the next state is chosen, and
        // that choice still needs to know whether this was a resume.
        byte savedData[] = saveBytes;
        terrainMap = null;
        if(savedData != null)
        {
            courseNumber = savedData[0];
            holeNumber = savedData[1];
            parValue = savedData[2];
            playerIndex = savedData[13];
            gameMode = savedData[14];
        }
        // Each loadingProgress value is what paint draws as the bar's fill percentage, here 30 and
        // then 100 around the course load.
        resetTimer = 0;
        stateStartTime = 0;
        perfectMode = false;
        loadingProgress = 30;
        updateLoadingBar();
        // Course and hole numbers are 1-based here and 0-based in the engine.
        game.loadCourse(courseNumber - 1, holeNumber - 1);
        loadingProgress = 100;
        updateLoadingBar();
        // Without engine state the hole starts fresh for slot playerSlots[playerIndex], passed as
        // 1 to 4 instead of 0 to 3.
        if(levelBytes == null)
        {
            game.startHole(playerSlots[playerIndex] + 1);
        } else
        {
            if(savedData != null)
            {
                strokes = savedData[3];
                playerIndex = savedData[13];
                gameMode = savedData[14];
                // The saved header overwrites strokes, the slot list and the whole score table
                // before the engine state is restored.
                playerSlots = new byte[savedData[15]];
                for(int index = 0; index < savedData[15]; index++)
                    playerSlots[index] = savedData[index + 20];

                scoreTable = new int[10][10];
                for(int row = 0; row < 10; row++)
                {
                    // & 0xff undoes Java's signed bytes: a stored 0xC8 would otherwise read as -56
                    // and spoil the 16-bit value.
                    for(int column = 0; column < 10; column++)
                        scoreTable[row][column] = (savedData[30 + (column + row * 10) * 2] & 0xff) | (savedData[31 + (column + row * 10) * 2] & 0xff) << 8;

                }

            }
            game.restoreState(levelBytes);
        }
        // Both buffers are cleared so that later holes of this game do not resume the same save
        // again.
        levelBytes = null;
        saveBytes = null;
        loadingProgress = 0;
        clearKeyFlags();
        lastInputTime = 0;
        resultFrame = 0;
        // hasStarted 1 stops the fire key from starting an aim until the first play update clears
        // it.
        hasStarted = 1;
        gameCanvas.showCommand(startCommand, logoImage);
        // A resumed game goes straight to play. Several slots first show the slot dialog (state
        // 11), and a single slot shows the hole dialog (state 9).
        if(savedData != null)
        {
            saveBytes = null;
            stateStartTime = 0;
            state = 3;
        } else
        if(playerSlots.length > 1)
        {
            showDialog(0, ResourceReader.getTextWithArgs(76, new String[] {
                (new StringBuffer()).append("").append(playerIndex + 1).toString()
            }));
            state = 11;
        } else
        {
            // There are nine hole texts per course. Course 1 with hole 1 gives text
            // 67, and hole 9 gives 75.
            showDialog(2, ResourceReader.getText(67 + courseNumber * 9 + holeNumber - 10));
            state = 9;
        }
        clearOnExit();
        // A value above 100 makes paint draw one plain background frame without a bar; paint then
        // resets it to 0.
        loadingProgress = 128;
        playCourseMusic();
    }

    /**
     * Feeds one key press into the open TextBox and reports whether it closed the box. Up scrolls
     * back; down or select scrolls forward, or closes the box and returns true when it is already
     * at its end. Each handled key clears all flags, so one press moves one step.
     */
    boolean checkInputConsumed()
    {
        if(upPressed)
        {
            TextBox.scroll(-1);
            clearKeyFlags();
        }
        if(downPressed)
        {
            if(TextBox.isAtEnd())
            {
                TextBox.close();
                clearKeyFlags();
                return true;
            }
            TextBox.scroll(1);
            clearKeyFlags();
        }
        if(selectPressed)
        {
            if(TextBox.isAtEnd())
            {
                TextBox.close();
                clearKeyFlags();
                return true;
            }
            TextBox.scroll(1);
            clearKeyFlags();
        }
        return false;
    }

    /**
     * Advances the game by one tick. currentTime is stored first because paint and several helpers
     * read it; the switch then runs only the current state's case, and most cases hand over by
     * setting state and clearing the key flags.
     */
    public void update(int unused, int now)
    {
        currentTime = now;
        // lastInputTime moves forward in steps and trails now by at most 400 ms. computeScores
        // uses lastInputTime / 1024 as its random seed, and several states reset the value.
        if(now - lastInputTime > 400)
            lastInputTime = now;
        switch(state)
        {
        // Play: each tick copies par, strokes and power from the engine and steps the engine until
        // the hole ends. It then scores the hole, plays a result effect and shows the result
        // dialog in state 5.
        case 3:
        {
            // startNewGame sets hasStarted; once play runs it is cleared, so fire may start aiming.
            hasStarted = 0;
            parValue = game.getPar();
            // A cheat quit keeps the 4 strokes it set.
            if(!quitRequested)
                strokes = game.getStrokes();
            // Power is scaled by 100 and truncated for the HUD bar, so 0.375 becomes 37.
            powerPercent = (int)(game.getPower() * 100);
            // The hole stops when the engine reports it finished, when a quit was requested, or in
            // game mode 1 when more than 10 strokes are used and the ball is at rest.
            if(!game.isHoleFinished() && (gameMode != 1 || strokes <= 10 || !game.isBallStopped()) && !quitRequested)
            {
                game.update(frameClock.getValue(), now);
                break;
            }
            // computeScores must run before the scorecard is painted, because it sets rowsPerPage,
            // pageCount and pageIndex.
            computeScores();
            state = 6;
            if(Config.getValue(16) == 0)
            {
                soundPlayer.stopAll();
                // Effect 127 plays for a score at or under par and 128 for one above it, and only
                // when sound is on.
                if(strokes <= parValue)
                    soundPlayer.playEffect(127, 1);
                else
                    soundPlayer.playEffect(128, 1);
            }
            int textOffset = 0;
            String message = null;
            // Slots 1 and 2 read their result texts 7 entries further on, so result ids 48 to 54
            // become 55 to 61 for them.
            if(28 + playerSlots[playerIndex] == 29 || 28 + playerSlots[playerIndex] == 30)
                textOffset = 7;
            int diff = strokes - parValue;
            int clampedDiff = diff;
            // The difference is clamped to -3..3 before a text is picked. A one-stroke hole always
            // gets 48; otherwise -3 and -2 share 49, and -1, 0, 1, 2 and 3 map to 50 up to 54. The
            // argument of 49 uses the unclamped difference: par 6 in 2 strokes gives 49 with "4".
            if(diff < -3)
                clampedDiff = -3;
            else
            if(diff > 3)
                clampedDiff = 3;
            int textId;
            if(strokes == 1)
                textId = 48;
            else
            if(clampedDiff != -3 && clampedDiff != -2)
            {
                if(clampedDiff == -1)
                    textId = 50;
                else
                if(clampedDiff == 0)
                    textId = 51;
                else
                if(clampedDiff == 1)
                    textId = 52;
                else
                if(clampedDiff == 2)
                    textId = 53;
                else
                    textId = 54;
            } else
            {
                textId = 49;
                message = ResourceReader.getTextWithArgs(textId + textOffset, new String[] {
                    (new StringBuffer()).append("").append(-diff).toString()
                });
            }
            // More than 10 strokes outside perfectMode replaces whatever text was picked with 81,
            // given "11".
            if(!perfectMode && strokes > 10)
                message = ResourceReader.getTextWithArgs(81, new String[] {
                    "11"
                });
            if(message == null)
                message = ResourceReader.getText(textId + textOffset);
            showDialog(2, message);
            state = 5;
            break;
        }

        // New game set-up: clears the caches and the save, then prepares slot choice for game mode
        // 1 or a single random slot for mode 2. Both paths start a fresh 10x10 score table.
        case 12:
            gameCanvas.hideCommand(startCommand);
            offscreenImages = null;
            imageCache = null;
            saveBytes = null;
            switch(gameMode)
            {
            case 1:
                holeNumber = 1;
                // The slot count comes from Config value 40. Images 56 to 59, the sprites that
                // drawSelector shows, are loaded while the bar fills between the steps.
                playerSlots = new byte[Config.getValue(40)];
                playerIndex = 0;
                getImage(56);
                loadingProgress = 20;
                updateLoadingBar();
                getImage(57);
                loadingProgress = 60;
                updateLoadingBar();
                getImage(58);
                getImage(59);
                loadingProgress = 80;
                updateLoadingBar();
                getImage(56);
                loadingProgress = 100;
                updateLoadingBar();
                selectedSlot = 0;
                firstFreeSlot = 0;
                lastFreeSlot = 3;
                selectedCount = 0;
                slotPicked = false;
                slotTaken = new int[4];
                // Two prompt lines are used when more than one font line fits above textTopY less
                // 16 px; with textTopY 119 and a 16-px font, 103/16 is 6, so two lines.
                if((textTopY - 16) / font.getHeight() > 1)
                    nameLines = 2;
                else
                    nameLines = 1;
                // The prompt, text 62 with the number of the pick, 1 for the first, is wrapped
                // into pages of nameLines lines that paint cycles through.
                promptPages = TextBox.wrap(ResourceReader.getTextWithArgs(62, new String[] {
                    (new StringBuffer()).append("").append(selectedCount + 1).toString()
                }), nameLines, screenWidth, font);
                pageIndex = 0;
                stateStartTime = currentTime;
                state = 7;
                gameCanvas.showCommand(exitCommand, null);
                break;

            case 2:
                // Mode 2 plays one random slot. In the expression below, >> binds before &, so
                // bits 10 and 11 of the new seed give a slot from 0 to 3.
                playerSlots = new byte[1];
                // Linear congruential step picks one of the four slots at random.
                playerSlots[0] = (byte)((randomSeed = -1644122275 * randomSeed - 1644122275) >> 10 & 3);
                playerIndex = 0;
                state = 10;
                break;
            }
            scoreTable = new int[10][10];
            clearOnExit();
            clearKeyFlags();
            break;

        // Slot choice: left and right move among the free slots, and select takes one. After a
        // pick the white border shows for 300 ms, then either the next pick starts or, once all
        // picks are made, state 10 starts the first hole.
        case 7:
            if(slotPicked)
            {
                if(now - stateStartTime > 300)
                {
                    slotPicked = false;
                    borderColor = 0x663F;
                    // Another pick is needed while fewer slots are chosen than playerSlots has
                    // room for.
                    if(selectedCount < playerSlots.length)
                    {
                        firstFreeSlot = 0;
                        lastFreeSlot = 0;
                        int found = 0;
                        // firstFreeSlot and lastFreeSlot become the lowest and highest free
                        // slots. The left and right skip loops rely on these ends being free.
                        for(int slot = 0; slot < 4; slot++)
                            if(slotTaken[slot] == 0)
                            {
                                lastFreeSlot = slot;
                                if(found == 0)
                                {
                                    firstFreeSlot = slot;
                                    found = 1;
                                }
                            }

                        selectedSlot = firstFreeSlot;
                        promptPages = TextBox.wrap(ResourceReader.getTextWithArgs(62, new String[] {
                            (new StringBuffer()).append("").append(selectedCount + 1).toString()
                        }), nameLines, screenWidth, font);
                        pageIndex = 0;
                        stateStartTime = now;
                    } else
                    {
                        // All picks are done, so the exit command is hidden before the play
                        // set-up.
                        gameCanvas.hideCommand(exitCommand);
                        clearKeyFlags();
                        state = 10;
                        clearOnExit();
                    }
                }
                clearKeyFlags();
            }
            if(slotPicked)
                break;
            if(leftPressed)
            {
                // Moving left or right skips slots already picked. It stops at the free ends found
                // above, so the index stays inside slotTaken.
                if(selectedSlot > firstFreeSlot)
                {
                    while(slotTaken[--selectedSlot] != 0) ;
                    selectedSlotText = null;
                }
                clearKeyFlags();
            }
            if(rightPressed)
            {
                if(selectedSlot < lastFreeSlot)
                {
                    while(slotTaken[++selectedSlot] != 0) ;
                    selectedSlotText = null;
                }
                clearKeyFlags();
            }
            if(selectPressed)
            {
                // The picked slot is stored in pick order, which later decides the column order
                // and getSlotOrder.
                playerSlots[selectedCount] = (byte)selectedSlot;
                slotTaken[selectedSlot] = 1;
                selectedCount++;
                // The white border marks the pick until the 300 ms pause ends and borderColor is
                // reset.
                borderColor = 0xffffff;
                slotPicked = true;
                stateStartTime = now;
                selectedSlotText = null;
                clearKeyFlags();
            }
            break;

        // Hole set-up for the current slot: strokes and the quit flag are reset, then startNewGame
        // loads the hole and picks the next state.
        case 10:
            quitRequested = false;
            strokes = 0;
            startNewGame();
            clearKeyFlags();
            break;

        // Closing the result dialog leads to the scorecard, which exitCommand can also leave, and
        // the menu loop replaces the course music.
        case 5:
            if(checkInputConsumed())
            {
                gameCanvas.hideCommand(startCommand);
                state = 6;
                clearOnExit();
                clearKeyFlags();
                gameCanvas.showCommand(exitCommand, null);
                soundPlayer.stopAll();
                playMenuMusic();
            }
            break;

        // Reached from keyPressed when cheats turn on: shows text 84 in a dialog and hands over to
        // state 9, whose closing returns to play.
        case 13:
            showDialog(2, ResourceReader.getText(84));
            state = 9;
            clearOnExit();
            break;

        // The per-slot dialog leads straight to the hole's intro dialog, using the same text id
        // formula as startNewGame.
        case 11:
            if(checkInputConsumed())
            {
                lastInputTime = now;
                stateStartTime = 0;
                // Course 2, hole 3 gives 67 + 18 + 3 - 10 = 78.
                showDialog(2, ResourceReader.getText(67 + courseNumber * 9 + holeNumber - 10));
                state = 9;
                clearOnExit();
                clearKeyFlags();
            }
            break;

        // Closing the hole intro enters play. stateStartTime 0 keeps the power bar hidden until
        // fire is pressed.
        case 9:
            if(checkInputConsumed())
            {
                lastInputTime = 0;
                state = 3;
                stateStartTime = 0;
                clearOnExit();
                clearKeyFlags();
            }
            break;

        // Scorecard: up and down page through it. Down or select on the last page leaves it, to
        // the per-hole message in mode 1 or to the menu request in mode 2.
        case 6:
            if(upPressed)
            {
                if(pageIndex > 0)
                    pageIndex--;
                clearKeyFlags();
            }
            if(downPressed || selectPressed)
            {
                if(pageIndex + 1 < pageCount)
                {
                    pageIndex++;
                    clearKeyFlags();
                } else
                {
                    offscreenImages = null;
                    gameCanvas.hideCommand(exitCommand);
                    terrainMap = null;
                    // commandAction does the same as this branch when exitCommand is chosen on the
                    // scorecard.
                    switch(gameMode)
                    {
                    case 1:
                        showScoreMessage();
                        loadScoreTitle();
                        state = 14;
                        clearOnExit();
                        clearKeyFlags();
                        break;

                    case 2:
                        Config.setValue(22, 1);
                        state = 18;
                        pendingAction = 1;
                        clearOnExit();
                        clearKeyFlags();
                        break;
                    }
                }
            }
            return;

        case 14:
            if(checkInputConsumed())
            {
                // Each chosen slot plays the same hole in turn. After the last one the points
                // tally for the hole starts.
                if(playerIndex + 1 < playerSlots.length)
                {
                    playerIndex++;
                    state = 10;
                    clearOnExit();
                    clearKeyFlags();
                    break;
                }
                playerIndex = 0;
                computeTallyLayout();
                loadScoreTitle();
                state = 15;
                clearOnExit();
                clearKeyFlags();
            }
            break;

        // Points tally: up pages back. Down or select first skips the counting, then pages
        // forward, then moves on to the next hole or, after hole 9, builds the final result.
        case 15:
        {
            if(upPressed)
            {
                if(pageIndex > 0)
                    pageIndex--;
                clearKeyFlags();
            }
            if(!downPressed && !selectPressed)
                break;
            // tallyCounting comes from the most recent drawScoreRows paint.
            if(tallyCounting)
            {
                // Skip the remaining point counting animation.
                stateStartTime -= 10000;
                clearKeyFlags();
                break;
            }
            if(pageIndex + 1 < pageCount)
            {
                pageIndex++;
                clearKeyFlags();
                break;
            }
            // Holes run up to 9, and the final result is built after hole 9.
            if(holeNumber < 9)
            {
                holeNumber++;
                state = 10;
                clearOnExit();
                clearKeyFlags();
                break;
            }
            // Example with totals 300, 500, 500, 120: best becomes 300, then 500 from slot 1 with
            // second 300, then slot 2 moves second up to 500 as well, so the result is a tie with
            // bestSlot 2.
            int best = 0;
            int second = 0;
            // Because of >=, a later slot equal to the current best moves best into second. So
            // second equals best exactly when the top total occurs in more than one slot, or when
            // every total is zero. bestSlot becomes the slot that holds best.
            for(int slot = 0; slot < 4; slot++)
                if(scoreTable[0][6 + slot] >= best)
                {
                    second = best;
                    best = scoreTable[0][6 + slot];
                    bestSlot = slot;
                }

            String bestText = (new StringBuffer()).append("").append(best).toString();
            String finalText;
            if(second == best)
            {
                isTie = true;
                finalText = ResourceReader.getTextWithArgs(88, new String[] {
                    bestText
                });
            } else
            {
                isTie = false;
                // bestSlot is a column index here; getSlotOrder turns it into the slot whose name,
                // from text 63 onward, is shown.
                String rankName = ResourceReader.getText(63 + getSlotOrder(bestSlot));
                finalText = ResourceReader.getTextWithArgs(82, new String[] {
                    rankName, bestText
                });
            }
            // clearOnExit has to come before buildTextImages, because it drops letterImages.
            clearOnExit();
            // The slot passed here becomes the sprite that paintWavyText draws when there is no
            // tie.
            buildTextImages(finalText, getSlotOrder(bestSlot));
            state = 16;
            clearKeyFlags();
            break;
        }

        // Final screen: the first select ranks the best human total with highScores. A rank below
        // 6 opens a dialog with text 87 that later selects page through; otherwise, or with cheats
        // on, the game ends at once. Ending clears both saved records and requests pendingAction
        // 1.
        case 16:
        {
            if(!selectPressed && !upPressed && !downPressed)
                break;
            if(selectPressed)
            {
                // Only select reaches checkInputConsumed here, so up and down just clear the flags
                // while the dialog is open.
                if(dialogPending && checkInputConsumed())
                    messageShown = true;
                if(!messageShown && !dialogPending && selectPressed)
                {
                    String message = "";
                    int showFlag = 0;
                    if(!cheatEnabled)
                    {
                        // Only the human slots, the first playerSlots.length columns, count. A
                        // total must be above the current top to replace it, so all-zero totals
                        // leave topScore at 0.
                        int topScore = 0;
                        for(int slot = 0; slot < playerSlots.length; slot++)
                            if(scoreTable[0][6 + slot] > topScore)
                                topScore = scoreTable[0][6 + slot];

                        int rank = highScores.computeRank(0, topScore);
                        if(rank < 6)
                        {
                            showFlag = 1;
                            message = ResourceReader.getTextWithArgs(87, new String[] {
                                (new StringBuffer()).append("").append(topScore).toString(), (new StringBuffer()).append("").append(rank).toString(), message
                            });
                        }
                        if(showFlag != 0)
                        {
                            TextBox.open(15, 15, overlayWidth, overlayHeight, 255, 1, 0x265946);
                            TextBox.setText(message);
                            dialogPending = true;
                        } else
                        {
                            messageShown = true;
                        }
                    } else
                    {
                        messageShown = true;
                    }
                }
            }
            clearKeyFlags();
            if(messageShown)
            {
                pendingAction = 1;
                state = 18;
                // Both records are cleared so that a finished game cannot be resumed.
                writeRecord(levelRecordName, null);
                writeRecord(saveRecordName, null);
                Config.setValue(22, 1);
                clearOnExit();
            }
            break;
        }

        // Draws the world into the offscreen image with the loading bar shown before and after,
        // then returns to returnState.
        case 17:
            loadingProgress = 50;
            updateLoadingBar();
            renderOffscreen();
            loadingProgress = 110;
            updateLoadingBar();
            state = returnState;
            break;

        default:
            break;
        }
    }

    /**
     * scoreTable rows 1..9 are holes and row 0 holds totals. Column 0 is the row number, column
     * 1 is par, columns 2..5 are strokes per slot and columns 6..9 are points per slot.
     */
    void computeScores()
    {
        int player = playerIndex;
        // rowsPerPage is how many text lines fit in gridAreaHeight, capped at 10, and pageCount
        // rounds 10/rowsPerPage up, so 8 rows per page give 2 pages.
        rowsPerPage = gridAreaHeight / lineHeight;
        if(rowsPerPage > 10)
            rowsPerPage = 10;
        pageCount = 10 / rowsPerPage;
        if(10 % rowsPerPage != 0)
            pageCount++;
        // This opens the page that holds this hole's row. Hole 8 with 8 rows per page gives 1,
        // and the correction below brings it back to page 0.
        pageIndex = holeNumber / rowsPerPage;
        if(holeNumber % rowsPerPage == 0 && pageIndex > 0)
            pageIndex--;
        int[] row = scoreTable[holeNumber];
        int[] totals = scoreTable[0];
        // The seed changes only when lastInputTime crosses a 1024 ms boundary, and each made-up
        // slot below also mixes strokes into it.
        int seed = -1644122275 * (lastInputTime >> 10) - 1644122275;
        // Column 0 holds the row number for display and is rewritten on every call.
        for(int index = 1; index < scoreTable.length; index++)
            scoreTable[index][0] = index;

        row[1] = parValue;
        // Column 2+player gets this hole's strokes, and the totals row adds them.
        row[2 + player] = strokes;
        totals[2 + player] += strokes;
        // Par is added to the totals only once per hole, for the first slot.
        if(playerIndex == 0)
            totals[1] += parValue;
        int sumStrokes = 0;
        int sumPar = 0;
        // Mode 2 rebuilds the stroke and par totals by summing holes 1..9, replacing the running
        // sums above, so scoring a hole twice does not count it twice.
        if(gameMode == 2)
        {
            for(int r = 1; r <= 9; r++)
            {
                sumStrokes += scoreTable[r][2 + player];
                sumPar += scoreTable[r][1];
            }

            totals[2 + player] = sumStrokes;
            totals[1] = sumPar;
        } else
        {
            short points = 0;
            // 11 strokes or more earn no points. Otherwise the difference from par, clamped to
            // -4..6, picks scoreValues[4 + diff]: par 3 in 2 strokes gives index 3 and 150 points,
            // par 3 in 3 gives 120, and par 4 in 7 gives index 7 and 30 points.
            if(strokes < 11)
            {
                int diff = strokes - parValue;
                if(diff < -4)
                    diff = -4;
                else if(diff > 6)
                    diff = 6;
                points = scoreValues[4 + diff];
            }
            row[6 + player] = points;
            totals[6 + player] += points;
            // Once the last human slot has played the hole, the remaining columns up to slot 3 get
            // made-up results, so every hole has four entries in the tally.
            if(player == playerSlots.length - 1)
            {
                // Fill the remaining players with random results around par.
                for(int slot = player + 1; slot < 4; slot++)
                {
                    seed = -1644122275 * seed - 1644122275 + strokes;
                    // (seed >>> 10) % (par + 1) lies in 0..par, and subtracting par / 2 centres
                    // it: par 4 gives -2..+2, so 2 to 6 strokes, and par 3 gives -1..+2. The
                    // points come from the same scoreValues table, at index 4 plus that offset.
                    int randomStrokes = parValue + ((seed >>> 10) % (parValue + 1) - (parValue >> 1));
                    short randomPoints = scoreValues[4 + randomStrokes - parValue];
                    row[2 + slot] = randomStrokes;
                    row[6 + slot] = randomPoints;
                    totals[2 + slot] += randomStrokes;
                    totals[6 + slot] += randomPoints;
                }

            }
        }
        clearKeyFlags();
    }

    /**
     * Reads the sound setting from Config value 16, where 0 means on, passes it to the player and
     * starts the menu loop when sound has just been turned on.
     */
    protected void updateSound()
    {
        boolean wasEnabled = soundEnabled;
        soundEnabled = Config.getValue(16) == 0;
        soundPlayer.setEnabled(soundEnabled);
        if(!wasEnabled && soundEnabled)
            playMenuMusic();
    }

    /**
     * Starts play from the menu. With Config value 23 equal to 1 it resumes: an open text box is
     * rebuilt from its stored settings, and with a saved header state 10 reloads that hole.
     * Otherwise mode, course and hole come from the menu and state 12 sets up a new game.
     */
    public void startGame()
    {
        startOffset = -500;
        clearKeyFlags();
        pendingAction = 0;
        lastInputTime = 0;
        if(Config.getValue(23) == 1)
        {
            if(TextBox.isOpen)
            {
                TextBox.open(TextBox.lastX, TextBox.lastY, TextBox.lastWidth, TextBox.lastHeight, TextBox.lastBackground, TextBox.lastBorder, TextBox.lastColor);
                TextBox.setText(TextBox.lastText);
            }
            clearOnExit();
            // Without a saved header the state is left as it was.
            if(saveBytes != null)
                state = 10;
        } else
        {
            saveBytes = null;
            levelBytes = null;
            cheatEnabled = false;
            // For a new game, mode, course and hole come from menu Config values 26, 27 and
            // 30.
            gameMode = Config.getValue(26);
            courseNumber = Config.getValue(27);
            holeNumber = Config.getValue(30);
            state = 12;
            clearOnExit();
            Config.setValue(22, 0);
            writeRecord(levelRecordName, null);
        }
        // Both records are deleted even on resume. The data stays in saveBytes and levelBytes for
        // startNewGame, and saveGame writes new records when play is left.
        gameCanvas.showCommand(startCommand, logoImage);
        Config.setValue(22, 0);
        writeRecord(levelRecordName, null);
        writeRecord(saveRecordName, null);
        playCourseMusic();
    }

    /**
     * Runs the action that update, onExit or commandAction requested, then clears it. Action 1
     * returns to menu 1 without saving, and action 2 saves first and then opens menu 2.
     */
    public void processPendingAction()
    {
        switch(pendingAction)
        {
        case 1:
            soundPlayer.stopAll();
            playMenuMusic();
            clearOnExit();
            gameCanvas.hideCommand(startCommand);
            menuController.open(1);
            updateSound();
            break;

        case 2:
            soundPlayer.stopAll();
            playMenuMusic();
            clearOnExit();
            gameCanvas.hideCommand(startCommand);
            // No save happens during slot choice, where playerSlots may be only partly filled.
            if(state != 7)
                saveGame();
            menuController.open(2);
            updateSound();
            break;
        }
        pendingAction = 0;
    }

    void paintWorld(Graphics graphics)
    {
        game.render(screenWidth, screenHeight, graphics);
    }

    /**
     * Draws the screen for the current state. While loadingProgress is above 0, only the loading
     * screen is drawn for this frame.
     */
    public void paint(Graphics graphics, boolean forced)
    {
        int now = currentTime;
        int elapsed = now - lastPaintTime;
        lastPaintTime = now;
        if(loadingProgress > 0)
        {
            // The bar is 10 px high, or an eighth of the screen height if that is smaller, and
            // spans from 1/8 to 7/8 of the width. On a 240-wide screen at 60 %, the 180-px frame
            // is filled for 108 px.
            int barHeight = 10;
            if(barHeight > screenHeight >> 3)
                barHeight = screenHeight >> 3;
            int barTop = (screenHeight - barHeight) >> 1;
            graphics.setColor(0x00CC7E);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            if(loadingProgress <= 100)
            {
                int barLeft = screenWidth >> 3;
                int barFull = (screenWidth * 6) >> 3;
                graphics.setColor(0xF2FF66);
                graphics.drawRect(barLeft, barTop, barFull, barHeight);
                graphics.fillRect(barLeft, barTop, (barFull * loadingProgress) / 100, barHeight);
            }
            // Resetting loadingProgress means the loading screen shows once for each value that is
            // set.
            loadingProgress = 0;
            lastInputTime = currentTime;
            return;
        }
        switch(state)
        {
        default:
            break;

        // Slot choice screen: the selector sprite, bouncing arrows toward any free slot on the
        // left or right, the cycling prompt and the name of the highlighted slot.
        case 7:
            paintBackground(graphics);
            drawSelector(graphics, centerX, centerY, selectedSlot, 2);
            if(!slotPicked)
            {
                // bounce runs from 0 to 9 px over each 1024 ms.
                int bounce = (now & 0x3ff) * 10 >> 10;
                if(selectedSlot > firstFreeSlot)
                {
                    graphics.setClip(centerX - 25 - 11 - 11 - bounce, centerY - 10, 11, 20);
                    graphics.drawImage(getImage(60), (centerX - 25 - 11 - 11) - bounce, centerY - 10, 20);
                }
                if(selectedSlot < lastFreeSlot)
                {
                    graphics.setClip(centerX + 25 + 11 + bounce, centerY - 10, 11, 20);
                    graphics.drawImage(getImage(60), (centerX + 25 + 11) - 11 + bounce, centerY - 10, 20);
                }
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(0x265946);
                // The prompt page changes every 3000 ms: with 2 pages, (elapsed % 6000) / 3000
                // gives 0 and then 1. pageIndex is shared, so this overwrites any scorecard page.
                pageIndex = ((now - stateStartTime) % (3000 * promptPages.length)) / 3000;
                int nameTopY = textTopY - (font.getHeight() << 1);
                int nameY = textTopY - font.getHeight();
                int selectedY = textBottomY;
                String line;
                // With two lines the first goes one line above the second, and a missing second
                // line is drawn as empty.
                if(nameLines > 1)
                {
                    String nameLine = promptPages[pageIndex][0];
                    if(promptPages[pageIndex].length > 1 && promptPages[pageIndex][1] != null)
                        line = promptPages[pageIndex][1];
                    else
                        line = "";
                    graphics.drawString(nameLine, centerX, nameTopY, 17);
                } else
                {
                    line = promptPages[pageIndex][0];
                }
                graphics.drawString(line, centerX, nameY, 17);
                // The slot name is cached until left, right or a pick clears it.
                if(selectedSlotText == null)
                    selectedSlotText = ResourceReader.getTextWithArgs(63 + selectedSlot, null);
                graphics.drawString(selectedSlotText, centerX, selectedY, 17);
            }
            break;

        case 3:
            paintWorld(graphics);
            paintHud(graphics);
            break;

        // States 5, 9 and 11 draw the world with a dialog over it. States 5 and 9 use the panel
        // layout with pulseFrame as the sprite; state 11 uses the full box with the current slot's
        // sprite.
        case 5:
            paintWorld(graphics);
            drawDialogBox(graphics, 1, pulseFrame);
            TextBox.scroll(0);
            Config.redrawRequested = true;
            TextBox.paint(graphics);
            break;

        case 9:
            paintWorld(graphics);
            drawDialogBox(graphics, 2, pulseFrame);
            TextBox.scroll(0);
            Config.redrawRequested = true;
            TextBox.paint(graphics);
            break;

        case 11:
            paintWorld(graphics);
            drawDialogBox(graphics, 0, playerSlots[playerIndex]);
            TextBox.scroll(0);
            Config.redrawRequested = true;
            TextBox.paint(graphics);
            break;

        case 6:
            paintScorecard(graphics);
            break;

        case 14:
            drawScoreTitle(graphics, now);
            TextBox.scroll(0);
            Config.redrawRequested = true;
            TextBox.paint(graphics);
            break;

        case 15:
            drawScoreRows(graphics, now);
            break;

        case 16:
            paintWavyText(graphics);
            if(dialogPending)
            {
                TextBox.scroll(0);
                Config.redrawRequested = true;
                TextBox.paint(graphics);
            }
            break;
        }
    }

    /**
     * Draws the frame around a TextBox dialog, with a sprite at the top centre. Mode 0 fills a box
     * inset 20 px with a darker outline; other modes draw a white rounded panel at barX, barY with
     * a small wedge above its top edge.
     */
    private void drawDialogBox(Graphics graphics, int mode, int spriteId)
    {
        int boxY;
        if(mode == 0)
        {
            int boxX = 20;
            boxY = 20;
            int boxW = boxWidth;
            int boxH = boxHeight;
            graphics.setColor(0x00CC7E);
            graphics.fillRect(boxX, boxY, boxW, boxH);
            graphics.setColor(0, 69, 42);
            graphics.drawRect(boxX, boxY, boxW - 1, boxH - 1);
        } else
        {
            boxY = 15;
        }
        // The sprite's centre is 30 px below the box top, so the 50-px sprite spans 5 to 55 px
        // into the box.
        drawSelector(graphics, halfWidth, boxY + 5 + 25, spriteId, 2);
        if(mode != 0)
        {
            graphics.setColor(0xFEFEFE);
            graphics.fillRoundRect(barX, Minigolf3D.barY, Minigolf3D.barWidth, barAreaHeight, 10, 10);
            int ticksX = barX + Minigolf3D.barWidth / 2 + 12;
            int tickBaseY = Minigolf3D.barY;
            // Sixteen rows going up from barY, shrinking from 8 px to 1 px by one pixel every two
            // rows, form the wedge 12 px right of the panel's centre.
            for(int tick = 0; tick < 16; tick++)
                graphics.drawLine(ticksX, tickBaseY - tick, (ticksX + 8) - tick / 2, tickBaseY - tick);

        }
    }

    /**
     * Draws sprite image 56 + index clipped to a 50x50 square centred on x, y, then frames
     * outlines in borderColor, each 1 px further out.
     */
    private void drawSelector(Graphics graphics, int x, int y, int index, int frames)
    {
        graphics.setClip(x - 25, y - 25, 50, 50);
        graphics.drawImage(getImage(index + 56), x - 25, y - 25, 20);
        for(int frame = 0; frame < frames; frame++)
        {
            graphics.setColor(borderColor);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.drawRect((x - 25 - 1) - frame, (y - 25 - 1) - frame, 51 + (frame << 1), 51 + (frame << 1));
        }

    }

    /**
     * Draws scorecard page pageIndex, showing the row number, par and the four slots' strokes; the
     * point columns are not drawn here. It relies on computeScores for rowsPerPage and pageCount.
     */
    private void paintScorecard(Graphics graphics)
    {
        paintBackground(graphics);
        // holeNo is 0-based, since display row r shows hole r + 1.
        int holeNo = holeNumber - 1;
        int rows = rowsPerPage;
        // The last page may hold fewer rows: with 8 rows per page, page 1 has 2.
        if(rowsPerPage * (pageIndex + 1) > 10)
            rows = 10 - rowsPerPage * pageIndex;
        int rowHeight = lineHeight * rows - 1;
        graphics.setColor(0x5ACCA0);
        // The current slot's column gets a lighter band over all rows of the page.
        graphics.fillRect(0 + columnWidth * 2 + columnWidth * playerIndex, 54, columnWidth, rowHeight + 1);
        for(int rowIndex = 0; rowIndex < rowsPerPage; rowIndex++)
        {
            boolean highlight = false;
            int rowY = 54 + rowIndex * lineHeight;
            if(rowIndex + rowsPerPage * pageIndex == holeNo)
            {
                graphics.setColor(0x5ACCA0);
                graphics.fillRect(0, rowY, screenWidth, lineHeight);
            }
            // The tenth row is the totals row, with a white line above it and white text.
            if(rowIndex + rowsPerPage * pageIndex == 9)
            {
                graphics.setColor(0xffffff);
                graphics.drawLine(0, rowY - 1, screenWidth, rowY - 1);
                highlight = true;
            }
            for(int column = 0; column < 6; column++)
            {
                if(rowIndex + rowsPerPage * pageIndex >= 10)
                    continue;
                // The totals row (index 0) is shown last.
                int rowNo = rowIndex + rowsPerPage * pageIndex + 1;
                if(rowNo > 9)
                    rowNo = 0;
                int cellValue = scoreTable[rowNo][column];
                String cellText;
                // Zero shows as a dash, so holes not yet played read "-".
                if(cellValue == 0)
                    cellText = "-";
                else
                    cellText = (new StringBuffer()).append("").append(cellValue).toString();
                if(rowNo == 0 && column == 0)
                    cellText = "=";
                int cellX = 0 + columnWidth / 2 + column * columnWidth;
                graphics.setColor(0);
                // Row numbers and par are always white.
                if(highlight || column == 0 || column == 1)
                    graphics.setColor(0xffffff);
                graphics.drawString(cellText, cellX, rowY, 17);
            }

        }

        graphics.setColor(0xffffff);
        graphics.drawLine(0 + columnWidth, 54, 0 + columnWidth, 54 + rowHeight);
        graphics.drawLine(0 + columnWidth * 2, 54, 0 + columnWidth * 2, 54 + rowHeight);
        graphics.drawLine(0, 53, screenWidth, 53);
        // The top arrow shows the first 12 px of image 61. At the bottom the image is shifted 12
        // px up when more pages follow and 24 px up on the last page, so a different 12-px band of
        // it falls inside the same clip.
        Image arrowImage = getImage(61);
        if(pageIndex > 0)
        {
            graphics.setClip(arrowCenterX - 6, 36, 12, 12);
            graphics.drawImage(arrowImage, arrowCenterX - 6, 36, 20);
        }
        if(pageIndex + 1 < pageCount)
        {
            graphics.setClip(arrowCenterX - 6, arrowBottomY, 12, 12);
            graphics.drawImage(arrowImage, arrowCenterX - 6, arrowBottomY - 12, 20);
        } else
        {
            graphics.setClip(arrowCenterX - 6, arrowBottomY, 12, 12);
            graphics.drawImage(arrowImage, arrowCenterX - 6, arrowBottomY - 24, 20);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        Image leftHeader = getImage(47);
        graphics.drawImage(leftHeader, 0 + columnWidth / 2 - (leftHeader.getWidth() >> 1), 18 - (leftHeader.getHeight() >> 1), 20);
        Image rightHeader = getImage(49);
        graphics.drawImage(rightHeader, 0 + columnWidth / 2 + columnWidth - (rightHeader.getWidth() >> 1), 18 - (rightHeader.getHeight() >> 1), 20);
        int iconWidth = getImage(30).getWidth();
        // Mode 2 has one slot and shows one header icon; mode 1 shows all four, in getSlotOrder
        // order to match the columns.
        int iconCount;
        if(gameMode == 2)
            iconCount = 1;
        else
            iconCount = 4;
        for(int iconIndex = 0; iconIndex < iconCount; iconIndex++)
        {
            Image iconImage = getImage(28 + getSlotOrder(iconIndex));
            int iconX = (0 + columnWidth / 2 + columnWidth * 2 + columnWidth * iconIndex) - (iconWidth >> 1);
            int iconY = 18 - (iconWidth >> 1);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.setColor(0);
            // Each icon sits in a black, white and black frame and is clipped to a square as wide
            // as image 30.
            graphics.fillRect(iconX - 2, iconY - 2, iconWidth + 4, iconWidth + 4);
            graphics.setColor(0xffffff);
            graphics.fillRect(iconX - 1, iconY - 1, iconWidth + 2, iconWidth + 2);
            graphics.setColor(0);
            graphics.fillRect(iconX, iconY, iconWidth, iconWidth);
            graphics.setClip(iconX, iconY, iconWidth, iconWidth);
            graphics.drawImage(iconImage, iconX + (iconWidth >> 1), iconY, 17);
        }

    }

    /**
     * Loads the title text for states 14 and 15 and restarts its 3000 ms page timer.
     */
    private void loadScoreTitle()
    {
        stateStartTime = currentTime;
        scoreLines = TextBox.wrap(ResourceReader.getText(86), 1, screenWidth, font);
    }

    /**
     * Opens the panel below the title with the hole's result for state 14: text 80 for more than
     * 10 strokes outside perfectMode, or else 77, 79 or 78 for under, at or over par. The points
     * use the same clamp and table as computeScores, so par 4 in 7 strokes gives 78 with "3" and
     * "30".
     */
    private void showScoreMessage()
    {
        TextBox.open(0, listTopY, panelWidth, panelHeight, 0, 1, 0x265946);
        int diff = strokes - parValue;
        int clampedDiff = diff;
        if(clampedDiff < -4)
            clampedDiff = -4;
        else if(clampedDiff > 6)
            clampedDiff = 6;
        if(!perfectMode && strokes > 10)
            TextBox.setText(ResourceReader.getText(80));
        else
        if(diff < 0)
            TextBox.setText(ResourceReader.getTextWithArgs(77, new String[] {
                (new StringBuffer()).append("").append(-diff).toString(), (new StringBuffer()).append("").append(scoreValues[4 + clampedDiff]).toString()
            }));
        else
        if(diff == 0)
            TextBox.setText(ResourceReader.getTextWithArgs(79, new String[] {
                (new StringBuffer()).append("").append(scoreValues[4 + clampedDiff]).toString()
            }));
        else
        if(diff > 0)
            TextBox.setText(ResourceReader.getTextWithArgs(78, new String[] {
                (new StringBuffer()).append("").append(diff).toString(), (new StringBuffer()).append("").append(scoreValues[4 + clampedDiff]).toString()
            }));
    }

    /**
     * Fits the four tally cells into tableWidth. With tableWidth 200 and 40-px cells the gap is 5,
     * four cells fit, and one page is needed; with tableWidth 120 the gap is raised to 2, 120/44 =
     * 2 cells fit, and pageCount is 2.
     */
    private void computeTallyLayout()
    {
        cellWidth = getImage(56).getWidth();
        cellGap = (tableWidth / 4 - cellWidth) / 2;
        if(cellGap < 2)
            cellGap = 2;
        columnsPerRow = tableWidth / (cellWidth + cellGap * 2);
        pageCount = 4 / columnsPerRow;
        if(4 % columnsPerRow != 0)
            pageCount++;
        pageIndex = 0;
        stateStartTime = currentTime;
    }

    /**
     * Draws the tally page: each slot's sprite box, the points still being added and the running
     * total. It counts points over at one per 16 ms since stateStartTime and sets tallyCounting
     * for update and drawScoreTitle.
     */
    private void drawScoreRows(Graphics graphics, int now)
    {
        bestSlot = 0;
        bestTotal = 0;
        drawScoreTitle(graphics, now);
        Image arrowImage = getImage(61);
        if(pageIndex > 0)
        {
            graphics.setClip(listCenterX - 6, topArrowY, 12, 12);
            graphics.drawImage(arrowImage, listCenterX - 6, topArrowY, 20);
        }
        if(pageIndex + 1 < pageCount)
        {
            graphics.setClip(listCenterX - 6, bottomArrowY, 12, 12);
            graphics.drawImage(arrowImage, listCenterX - 6, bottomArrowY - 12, 20);
        } else
        {
            graphics.setClip(listCenterX - 6, bottomArrowY, 12, 12);
            graphics.drawImage(arrowImage, listCenterX - 6, bottomArrowY - 24, 20);
        }
        int elapsedTicks = currentTime - stateStartTime >>> 4;
        tallyCounting = false;
        // Each column index places a cell lower on the screen: boxY grows by one cell and two gaps
        // per step, while the box's x stays in the first third.
        for(int column = 0; column < columnsPerRow; column++)
        {
            if(column + pageIndex * columnsPerRow >= 4)
                continue;
            int slot = column + pageIndex * columnsPerRow;
            Image slotImage = getImage(56 + getSlotOrder(slot));
            int boxX = (0 + columnSpacing / 2) - (cellWidth >> 1);
            int boxY = arrowTopY + column * (cellWidth + cellGap * 2);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.setColor(0);
            graphics.fillRect(boxX - 2, boxY - 2, cellWidth + 4, cellWidth + 4);
            graphics.setColor(0xffffff);
            graphics.fillRect(boxX - 1, boxY - 1, cellWidth + 2, cellWidth + 2);
            graphics.setColor(0);
            graphics.fillRect(boxX, boxY, cellWidth, cellWidth);
            graphics.setClip(boxX, boxY, cellWidth, cellWidth);
            graphics.drawImage(slotImage, boxX + (cellWidth >> 1), boxY, 17);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.setColor(0xffffff);
            int textX = boxX + columnSpacing;
            // holePoints holds this hole's points for the slot, and earlierTotal holds the total
            // before this hole.
            int holePoints = scoreTable[holeNumber][6 + slot];
            // Example: 120 new points on top of an earlier 300 show "+ 70" and 350 after 800 ms,
            // which is 50 ticks, and "+ 0" and 420 from 1920 ms on. The skip in update subtracts
            // 10000 ms, which is 625 ticks, more than the largest table value of 500.
            int earlierTotal = scoreTable[0][6 + slot] - holePoints;
            int shownPoints;
            int shownTotal;
            // Count the new points over into the total as time passes.
            if(elapsedTicks < holePoints)
            {
                shownPoints = holePoints - elapsedTicks;
                shownTotal = earlierTotal + elapsedTicks;
                // tallyCounting stays true while any visible slot is still counting. While it is
                // set, drawScoreTitle hides the winner sprite and a key press skips ahead.
                tallyCounting = true;
            } else
            {
                shownTotal = earlierTotal + holePoints;
                shownPoints = 0;
            }
            // bestSlot and bestTotal track the highest shown total among the drawn slots; both are
            // reset at the start of every paint.
            if(shownTotal + shownPoints > bestTotal)
            {
                bestSlot = slot;
                bestTotal = shownTotal + shownPoints;
            }
            // Points and total are vertically centred on the sprite. The points sit one
            // columnSpacing to the right of the box, and the total one columnSpacing further
            // right.
            int textY = boxY + (slotImage.getHeight() - graphics.getFont().getHeight()) / 2;
            int textCenterX = textX + slotImage.getWidth() / 2;
            graphics.drawString((new StringBuffer()).append("+ ").append(shownPoints).toString(), textCenterX, textY, 17);
            int totalX = textCenterX + columnSpacing;
            graphics.drawString((new StringBuffer()).append("").append(shownTotal).toString(), totalX, textY, 17);
        }

    }

    /**
     * Draws the background, the cycling title and a sprite: in state 15 the leader's, and only
     * once counting has finished; elsewhere the current slot's.
     */
    private void drawScoreTitle(Graphics graphics, int now)
    {
        paintBackground(graphics);
        graphics.setColor(0x265946);
        graphics.drawString(scoreLines[((now - stateStartTime) / 3000) % scoreLines.length][0], nameCenterX, gap, 17);
        if(state == 15)
        {
            if(showLeaderSprite && !tallyCounting)
                drawSelector(graphics, slotSpriteCenterX, slotSpriteY, getSlotOrder(bestSlot), 2);
        } else
        if(showSlotSprite)
            drawSelector(graphics, slotSpriteCenterX, slotSpriteY, playerSlots[playerIndex], 2);
    }

    /**
     * Maps a display position to a slot. Chosen slots come first, then the unchosen ones in
     * ascending order. With playerSlots {2}, positions 1, 2 and 3 give 0, 1 and 3.
     */
    int getSlotOrder(int index)
    {
        int result = 0;
        if(index >= playerSlots.length)
        {
            // Indices past the chosen slots map to the slots not chosen, in order.
            int found = 0;
            int wanted = index - playerSlots.length;
            for(int slot = 0; slot < 4; slot++)
            {
                int unused = 1;
                for(int player = 0; player < playerSlots.length; player++)
                {
                    if(playerSlots[player] != slot)
                        continue;
                    unused = 0;
                    break;
                }

                if(unused == 0)
                    continue;
                if(found == wanted)
                    return slot;
                found++;
            }

            // An index past all four slots finds nothing and returns 0.
            return result;
        }
        result = playerSlots[index];
        return result;
    }

    /**
     * Opens the TextBox for a dialog. Mode 0 uses the text area of the full box. Other modes use
     * the panel, pick pulseFrame, the sprite that drawDialogBox shows, at random from two choices
     * per slot, and sometimes put text 83 with the slot's name in front.
     */
    private void showDialog(int mode, String text)
    {
        String prefix = "";
        int boxX;
        int boxY;
        int boxW;
        int boxH;
        if(mode == 0)
        {
            boxX = 20;
            boxY = textBoxY;
            boxW = textBoxWidth;
            boxH = textBoxHeight;
        } else
        {
            boxX = altX;
            boxY = altY;
            boxW = altWidth;
            boxH = altHeight;
            randomSeed = -1644122275 * randomSeed - 1644122275;
            int flick = randomSeed >> 10 & 1;
            // Slots 0 and 3 show sprite 1 or 2, and slots 1 and 2 show 0 or 3.
            switch(28 + playerSlots[playerIndex])
            {
            case 28:
            case 31:
                pulseFrame = 1 + flick;
                break;

            case 29:
            case 30:
                pulseFrame = 3 * flick;
                break;
            }
            // The prefix is added when bits 10 and 12 of the seed are both 0, about one dialog in
            // four.
            if((randomSeed >> 10 & 5) == 0)
            {
                String holeName = ResourceReader.getText(63 + playerSlots[playerIndex]);
                prefix = ResourceReader.getTextWithArgs(83, new String[] {
                    holeName
                });
            }
        }
        TextBox.open(boxX, boxY, boxW, boxH, 0, 1, 0x265946);
        TextBox.setText((new StringBuffer()).append(prefix).append(text).toString());
    }

    /**
     * Draws value, clamped to 0..99, from image 48, a strip of ten equal digit cells, by clipping
     * one cell and shifting the strip. The tens digit is drawn only when it is not 0, followed by
     * a 1 px gap; 37 shifts the strip 3 cells left for the tens and 7 cells left for the ones.
     */
    void drawDigits(int value, int x, int centerY, Graphics graphics)
    {
        int digits;
        for(digits = value; digits > 99; digits = 99);
        if(digits < 0)
            digits = 0;
        Image digitsImage = getImage(48);
        int digitWidth = digitsImage.getWidth() / 10;
        int digitHeight = digitsImage.getHeight();
        int digitY = centerY - (digitHeight >> 1);
        int tens = digits / 10;
        int ones = digits - tens * 10;
        int drawX = x;
        if(tens != 0)
        {
            graphics.setClip(drawX, digitY, digitWidth, digitHeight);
            graphics.drawImage(digitsImage, drawX - tens * digitWidth, digitY, 0);
            drawX += digitWidth + 1;
        }
        graphics.setClip(drawX, digitY, digitWidth, digitHeight);
        graphics.drawImage(digitsImage, drawX - digitWidth * ones, digitY, 0);
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Draws hole, par and strokes across the top, each as an icon ending at an eighth, a half and
     * seven eighths of the width with its digits just right of it, plus the power bar while
     * aiming. Anchor 24 is TOP|RIGHT.
     */
    void paintHud(Graphics graphics)
    {
        Image digitsImage = getImage(48);
        int digitHalfH = digitsImage.getHeight() >> 1;
        int digitWidth = digitsImage.getWidth() / 10;
        int quarter = screenWidth >> 2;
        Image leftIcon = getImage(47);
        graphics.drawImage(leftIcon, quarter >> 1, 5 + digitHalfH - (leftIcon.getHeight() >> 1), 24);
        drawDigits(holeNumber, quarter + 5 >> 1, 5 + digitHalfH, graphics);
        Image rightIcon = getImage(49);
        graphics.drawImage(rightIcon, quarter << 1, 5 + digitHalfH - (rightIcon.getHeight() >> 1), 24);
        drawDigits(parValue, (quarter << 1) + 2, 5 + digitHalfH, graphics);
        Image middleIcon = getImage(46);
        int middleHalfH = middleIcon.getHeight() >> 1;
        int shift = 0;
        // A two-digit stroke count moves its icon and digits one digit width left so they stay on
        // screen.
        if(strokes > 9)
            shift = digitWidth;
        graphics.drawImage(middleIcon, quarter * 3 + (quarter >> 1) - shift, 5 + digitHalfH - middleHalfH, 24);
        drawDigits(strokes, quarter * 3 + (quarter + 5 >> 1) - shift, 5 + digitHalfH, graphics);
        // The bar shows only while fire is held in play: keyPressed sets stateStartTime and
        // aimingActive, and a release or clearKeyFlags ends it.
        if(stateStartTime != 0 && aimingActive)
        {
            // Shot power bar.
            int barW = screenWidth >> 1;
            int barH = 2 + (screenHeight >> 6);
            int barLeft = (screenWidth - barW) >> 1;
            int barTop = screenHeight - 10;
            graphics.setColor(0x4FB38C);
            graphics.fillRect(barLeft - 1, barTop - 1, barW + 1, barH + 1);
            graphics.setColor(0xff0000);
            // The red part is powerPercent of the bar width. On a 240-wide screen the bar is 120
            // px wide from x 60, with ticks at 90, 120 and 150.
            graphics.fillRect(barLeft, barTop, (barW * powerPercent) / 100, barH);
            graphics.setColor(0);
            graphics.drawRect(barLeft - 2, barTop - 2, barW + 3, barH + 3);
            graphics.setColor(0xFEFEFE);
            graphics.drawRect(barLeft - 1, barTop - 1, barW + 1, barH + 1);
            for(int tick = 0; tick < 3; tick++)
            {
                barLeft += barW >> 2;
                graphics.drawLine(barLeft, barTop, barLeft, barTop + (barH >> 2));
            }

        }
    }

    /**
     * Records raw keys for the cheat code, runs the cheat keys in play, forwards keys to the
     * engine in play and sets the flags that update reads. During the splash any key only skips a
     * phase.
     */
    public void keyPressed(int keyCode, int gameAction)
    {
        // The last eight key nibbles form the cheat code.
        keyInput = keyInput << 4 | keyCode & 0xf;
        // << binds before |, and & before |, so the low nibble of each key code is shifted in and
        // the int keeps the last eight.
        if(keyInput == 0x78632646)
        {
            cheatEnabled = true;
            state = 13;
        }
        // With cheats on during play, * sets up the current hole again and # ends it at once as a
        // perfectMode hole scored with 4 strokes.
        if(cheatEnabled && state == 3)
        {
            switch(keyCode)
            {
            case Canvas.KEY_STAR:
                startNewGame();
                clearKeyFlags();
                strokes = 0;
                break;

            case Canvas.KEY_POUND:
                perfectMode = true;
                quitRequested = true;
                strokes = 4;
                break;
            }
        }
        keyEventSeen = true;
        // Only play sends key presses to the engine.
        if(state == 3)
            game.keyPressed(keyCode, gameAction);
        if(splashPhase == -1)
        {
            switch(mapKeyCode(keyCode, gameAction))
            {
            case Canvas.KEY_NUM2:
                upPressed = true;
                break;

            case Canvas.KEY_NUM8:
                downPressed = true;
                break;

            case Canvas.KEY_NUM4:
                leftPressed = true;
                break;

            case Canvas.KEY_NUM6:
                rightPressed = true;
                break;

            case Canvas.KEY_NUM1:
                key1Pressed = true;
                break;

            case Canvas.KEY_NUM3:
                key3Pressed = true;
                break;

            case Canvas.KEY_NUM7:
                key7Pressed = true;
                break;

            case Canvas.KEY_NUM9:
                key9Pressed = true;
                break;
            }
            // A second pass sets the numbered-key flags, so a direction sets both its direction
            // flag and its number flag.
            switch(mapKeyCode(keyCode, gameAction))
            {
            case Canvas.KEY_NUM2:
                key2Pressed = true;
                break;

            case Canvas.KEY_NUM8:
                key8Pressed = true;
                break;

            case Canvas.KEY_NUM4:
                key4Pressed = true;
                break;

            case Canvas.KEY_NUM6:
                key6Pressed = true;
                break;

            case Canvas.KEY_NUM0:
                key0Pressed = true;
                break;

            case Canvas.KEY_NUM5:
                // Fire starts an aim only in play, after the first play update and when no aim is
                // already running; it always sets selectPressed.
                if(state == 3 && hasStarted == 0 && stateStartTime == 0)
                {
                    stateStartTime = currentTime;
                    aimingActive = true;
                }
                selectPressed = true;
                break;
            }
        } else
        {
            skipSplash = true;
        }
    }

    public void keyRepeated(int keyCode, int gameAction)
    {
    }

    /**
     * Forwards every release to the engine, whatever the state, then clears the matching flags in
     * the same two passes as keyPressed.
     */
    public void keyReleased(int keyCode, int gameAction)
    {
        game.keyReleased(keyCode, gameAction);
        switch(mapKeyCode(keyCode, gameAction))
        {
        case Canvas.KEY_NUM2:
            upPressed = false;
            break;

        case Canvas.KEY_NUM8:
            downPressed = false;
            break;

        case Canvas.KEY_NUM4:
            leftPressed = false;
            break;

        case Canvas.KEY_NUM6:
            rightPressed = false;
            break;

        case Canvas.KEY_NUM1:
            key1Pressed = false;
            break;

        case Canvas.KEY_NUM3:
            key3Pressed = false;
            break;

        case Canvas.KEY_NUM7:
            key7Pressed = false;
            break;

        case Canvas.KEY_NUM9:
            key9Pressed = false;
            break;
        }
        switch(mapKeyCode(keyCode, gameAction))
        {
        case Canvas.KEY_NUM2:
            key2Pressed = false;
            break;

        case Canvas.KEY_NUM8:
            key8Pressed = false;
            break;

        case Canvas.KEY_NUM4:
            key4Pressed = false;
            break;

        case Canvas.KEY_NUM6:
            key6Pressed = false;
            break;

        case Canvas.KEY_NUM0:
            key0Pressed = false;
            break;

        // Releasing fire ends aiming, which hides the power bar; in play the next press may aim
        // again.
        case Canvas.KEY_NUM5:
            aimingActive = false;
            if(state == 3)
                stateStartTime = 0;
            break;
        }
    }

    /**
     * Turns soft command presses into flags or state changes for update.
     */
    public void commandAction(Command command)
    {
        if(command == startCommand)
            pendingAction = 2;
        // In slot selection the exit command, created with the MIDP type OK, acts like select.
        if(state == 7 && command == exitCommand)
            selectPressed = true;
        if(state == 6 && command == exitCommand)
        {
            gameCanvas.hideCommand(exitCommand);
            offscreenImages = null;
            terrainMap = null;
            switch(gameMode)
            {
            case 1:
                showScoreMessage();
                loadScoreTitle();
                state = 14;
                clearOnExit();
                clearKeyFlags();
                break;

            case 2:
                Config.setValue(22, 1);
                state = 18;
                pendingAction = 1;
                clearOnExit();
                clearKeyFlags();
                break;
            }
        }
    }

    public int[] getKeyCodes()
    {
        return gameKeyCodes;
    }

    /**
     * Clears every key flag and aimingActive, which also hides the power bar; update calls it
     * after handling input so that a held key acts only once.
     */
    private void clearKeyFlags()
    {
        upPressed = false;
        downPressed = false;
        leftPressed = false;
        rightPressed = false;
        key1Pressed = false;
        key3Pressed = false;
        key7Pressed = false;
        key9Pressed = false;
        key0Pressed = false;
        key4Pressed = false;
        key6Pressed = false;
        key2Pressed = false;
        key8Pressed = false;
        aimingActive = false;
        selectPressed = false;
        keyEventSeen = false;
    }

    /**
     * Maps the direction and fire game actions to number keys so both kinds of key are handled
     * alike; any other key passes through as its own key code.
     */
    private int mapKeyCode(int keyCode, int gameAction)
    {
        int mapped;
        switch(gameAction)
        {
        case Canvas.UP:
            mapped = Canvas.KEY_NUM2;
            break;

        case Canvas.LEFT:
            mapped = Canvas.KEY_NUM4;
            break;

        case Canvas.RIGHT:
            mapped = Canvas.KEY_NUM6;
            break;

        case Canvas.DOWN:
            mapped = Canvas.KEY_NUM8;
            break;

        case Canvas.FIRE:
            mapped = Canvas.KEY_NUM5;
            break;

        default:
            mapped = keyCode;
            break;
        }
        return mapped;
    }

    protected void handlePointer(int unused1, int unused2)
    {
    }

    protected void paintIdle(Graphics graphics)
    {
        paintBackground(graphics);
        Config.overlayActive = false;
        Config.redrawRequested = true;
    }

    /**
     * Fills the screen with the background green and, except on the slot choice and score screens,
     * draws image 69 in the bottom-right corner, anchor 40 being BOTTOM|RIGHT.
     */
    private void paintBackground(Graphics graphics)
    {
        graphics.setColor(0x00CC7E);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        if(state != 7 && state != 6 && state != 14 && state != 15 && state != 16)
            graphics.drawImage(getImage(69), screenWidth, screenHeight, 40);
    }

    /**
     * Draws the static scene into one world-sized offscreen image: terrain first, then objects in
     * phase 1 and the edge lines. The image cache is cleared after each pass, so terrain images
     * are not held while the objects load.
     */
    void renderOffscreen()
    {
        int tileWidth = worldWidth / 1;
        int tileHeight = worldHeight / 1;
        if(offscreenImages == null)
        {
            offscreenImages = new Image[1][1];
            for(int row = 0; row < 1; row++)
            {
                for(int column = 0; column < 1; column++)
                    offscreenImages[row][column] = Image.createImage(worldWidth / 1, worldHeight / 1);

            }

        }
        for(int row = 0; row < 1; row++)
        {
            for(int column = 0; column < 1; column++)
            {
                Graphics graphics = offscreenImages[row][column].getGraphics();
                // viewOffset is the image's top-left corner in world pixels; with a single tile it
                // is always 0, 0.
                viewOffset[0] = tileWidth * column;
                viewOffset[1] = tileHeight * row;
                drawTerrain(graphics);
            }

        }

        imageCache = null;
        for(int row = 0; row < 1; row++)
        {
            for(int column = 0; column < 1; column++)
            {
                Graphics graphics = offscreenImages[row][column].getGraphics();
                viewOffset[0] = tileWidth * column;
                viewOffset[1] = tileHeight * row;
                drawObjects(1, graphics);
                drawEdges(graphics);
            }

        }

        imageCache = null;
    }

    /**
     * Returns the image for id from a lazily filled cache, reading it through ResourceReader the
     * first time. Only the low 16 bits of id index imageIds, and the cache lives until imageCache
     * is set to null, as clearOnExit and renderOffscreen do.
     */
    static Image getImage(int id)
    {
        int index = id & 0xffff;
        if(imageCache == null)
            imageCache = new Image[Minigolf3D.imageIds.length];
        Image cache[] = imageCache;
        if(cache[index] == null)
        {
            byte bytes[] = ResourceReader.readBytes(imageIds[index], "r");
            cache[index] = Image.createImage(bytes, 0, bytes.length);
            ResourceReader.closeStreams();
        }
        return cache[index];
    }

    /**
     * Fractal value noise over coordinates with 12 fractional bits. Each of five octaves hashes
     * the four surrounding lattice corners with the seed into 12-bit values and blends them
     * bilinearly; each octave doubles the coordinates and halves its weight, adding at most 2047,
     * 1023, 511, 255 and 127, so the sum stays below 3964.
     */
    static int noise(int x, int y, int seed)
    {
        int result = 0;
        int amplitude = 1;
        int scale = 4095;
        int octaves = 5;
        int cornerA = 0;
        int cornerB = 0;
        int cornerC = 1;
        do
        {
            int remaining = octaves;
            octaves--;
            if(remaining <= 0)
                break;
            int fracX = x & 0xfff;
            int fracY = y & 0xfff;
            int cellX = x >> 12;
            int cellY = y >> 12;
            int nextX = cellX + 1;
            int nextY = cellY + 1;
            cornerA = -1644122275 * cellX - 1644122275;
            int cornerD = -1644122275 * nextX - 1644122275;
            cornerB = 69069 * cellY + 69069;
            cornerC = 69069 * nextY + 69069;
            int seedHash = -1644122275 * seed;
            int valueA = (-1644122275 * (cornerA ^ cornerB ^ seedHash) - 1644122275) >> 10 & 0xfff;
            int valueB = (-1644122275 * (cornerD ^ cornerB ^ seedHash) - 1644122275) >> 10 & 0xfff;
            int valueC = (-1644122275 * (cornerA ^ cornerC ^ seedHash) - 1644122275) >> 10 & 0xfff;
            int valueD = (-1644122275 * (cornerD ^ cornerC ^ seedHash) - 1644122275) >> 10 & 0xfff;
            // Bilinear interpolation between the four lattice values.
            int top = valueA + ((fracX * (valueB - valueA)) >> 12);
            result += (((top + ((fracY * ((valueC + ((fracX * (valueD - valueC)) >> 12)) - top)) >> 12)) * scale) >> 13);
            x <<= 1;
            y <<= 1;
            scale >>= 1;
        } while(true);
        // The low four bits are cleared and a value of 0..31, hashed from the last octave's
        // corners and the seed, is added as fine grain.
        return (result & 0xffff0) + (((-1644122275 * (cornerA + cornerB + cornerC + seed) - 1644122275) >> 10) & 0x1f);
    }

    /**
     * Builds sqrtTable and sineTable. sqrtTable[v] is the integer square root of v * 256, found
     * bit by bit from 256 down: v 4 gives 32 and v 255 gives 255.
     */
    static void buildTables()
    {
        sqrtTable = new short[256];
        for(int value = 0; value < 256; value++)
        {
            int square = value << 8;
            int root = 0;
            for(int bit = 256; bit != 0; bit >>= 1)
            {
                root ^= bit;
                if(root * root > square)
                    root ^= bit;
            }

            sqrtTable[value] = (short)root;
        }

        // sineTable has 1024 steps per turn and an amplitude of 1023. Entry 0 is 1023, 256 is 0,
        // 512 is -1023 and 768 is 0, so reading it at an angle gives a cosine and at 256 minus the
        // angle a sine, as drawObjects does.
        sineTable = new short[1024];
        int angle = 0;
        int sine = 32768;
        int step = 201;
        for(int index = 1; index <= 256; index++)
        {
            short value;
            // A fixed-point rotation in 15-bit units advances angle and sine together over one
            // quarter turn, and each value is mirrored into the other three quarters.
            angle += (step * sine) >> 15;
            sine -= (step * angle) >> 15;
            value = (short)(angle >> 5);
            if(value > 1023)
                value = 1023;
            sineTable[256 - index] = value;
            sineTable[767 + index] = value;
            sineTable[255 + index] = (short)-value;
            if(value > 1023)
                value = 1023;
            sineTable[256 - index] = value;
            sineTable[767 + index] = value;
            sineTable[255 + index] = (short)-value;
            sineTable[768 - index] = (short)-value;
        }

        // The four quarter points are set exactly after the loop.
        sineTable[0] = 1023;
        sineTable[256] = 0;
        sineTable[512] = -1023;
        sineTable[768] = 0;
    }

    /**
     * Draws the terrain map in isometric view, offset by viewOffset. A cell's high byte is its
     * type and its low byte its height; the cell at map x, y lands at ((x + y) * 8, (x - y) * 4)
     * relative to the map origin, raised by its height. Cells of type 0 get noise-coloured blobs
     * instead of tiles.
     */
    static void drawTerrain(Graphics graphics)
    {
        if(terrainMap == null)
            return;
        int offsetX = -viewOffset[0];
        int offsetY = -viewOffset[1];
        int tileWidth = worldWidth / 1;
        int tileHeight = worldHeight / 1;
        int originX = -offsetX / 16;
        int originMapX = mapOriginX;
        int originMapY = mapOriginY;
        // rows counts cells along one screen line, 16 px apart, and cols counts lines, 4 px apart.
        int rows = tileWidth / 16 + 2;
        int cols = tileHeight / 4 + 7;
        int rowStartX = originMapX - 2 + originX;
        int rowStartY = originMapY - 1 + originX;
        short terrain[][] = terrainMap;
        int mapW = mapWidth;
        int mapH = mapHeight;
        int seedValue = noiseSeed;
        for(int row = 0; row < cols; row++)
        {
            int currentY = rowStartY;
            int currentX = rowStartX;
            // Each line starts one cell lower in y or one cell higher in x, alternately, which
            // moves it 4 px down and 8 px left or right, so the diamonds of neighbouring lines
            // interlock.
            if((row & 1) == 1)
                rowStartY--;
            else
                rowStartX++;
            for(int col = 0; col < rows; col++)
            {
                currentY++;
                currentX++;
                short terrainValue = 0;
                int terrainType = 0;
                int screenX = (currentX + currentY - originMapX - originMapY) * 8 + offsetX;
                int screenY = (currentX - currentY - originMapX + originMapY) * 4 + offsetY;
                // Cells with x or y of 0, 1 or the last index are never drawn as tiles and keep
                // terrainValue 0.
                if(currentX > 1 && currentX < mapW - 1 && currentY > 1 && currentY < mapH - 1)
                {
                    terrainValue = terrain[currentY][currentX];
                    terrainType = terrainValue >> 8 & 0xff;
                    if(terrainType != 0 && terrainType != 0xff)
                    {
                        // (h * 4) >> 2 equals the low byte here. heightLeft and heightDown come
                        // from the neighbours at y - 1 and x + 1 and set where the walls below
                        // this tile end.
                        int height = (terrainValue & 0xff) * 4 >> 2;
                        int heightLeft = (terrain[currentY - 1][currentX] & 0xff) * 4 >> 2;
                        int heightDown = (terrain[currentY][currentX + 1] & 0xff) * 4 >> 2;
                        screenY -= height;
                        int relX = currentX - originMapX;
                        int relY = currentY - originMapY;
                        int leftX = (relX + relY - 1) * 8 + offsetX;
                        int leftY = (relX - relY + 1) * 4 - heightLeft + offsetY;
                        int rightX = (relX + 1 + relY) * 8 + offsetX;
                        int rightY = (relX + 1 - relY) * 4 - heightDown + offsetY;
                        currentX = relX + originMapX;
                        currentY = relY + originMapY;
                        int wallTop = screenY + 4;
                        int wallStep = 8;
                        Image baseImage = getImage(6);
                        graphics.drawImage(baseImage, screenX, screenY + height + 4 + 4 - baseImage.getHeight(), 0);
                        // Type 10 gets no left wall, and types 11 and 8 get no right wall; type 8
                        // uses image 23 for its left wall. Walls are stacked every 8 px from 4 px
                        // below the tile top down to the neighbour's edge.
                        if(terrainType != 10)
                        {
                            Image wallImage;
                            if(terrainType == 8)
                                wallImage = getImage(23);
                            else
                                wallImage = getImage(21);
                            for(; wallTop < leftY; wallTop += wallStep)
                                graphics.drawImage(wallImage, leftX, wallTop, 0);

                        }
                        int wallTop2 = screenY + 4;
                        if(terrainType != 11 && terrainType != 8)
                        {
                            Image sideImage = getImage(22);
                            for(; wallTop2 < rightY; wallTop2 += wallStep)
                                graphics.drawImage(sideImage, leftX + 8, wallTop2, 0);

                        }
                        // The tile's own image has the same id as its type and is drawn
                        // bottom-aligned on the tile.
                        Image typeImage = getImage(terrainType);
                        graphics.drawImage(typeImage, leftX, screenY + 4 + 4 - typeImage.getHeight(), 0);
                    }
                }
                if(terrainType != 0)
                    continue;
                // Empty cells show noise-shaded water or sand.
                int noiseValue = (noise(currentX << 5, currentY << 5, seedValue) >> 2) - 512;
                // noise >> 2 spans about 0..998, so noiseValue is about -512..486; values at or
                // below 0 use the blue ramp and the rest the sand ramp. Example: -40 gives shade
                // 40 and lit 87, reduced to 55, so the colour is 125, 182, 243.
                if(noiseValue <= 0)
                {
                    int shade = -noiseValue;
                    if(shade < 0)
                        shade = 0;
                    if(shade > 127)
                        shade = 127;
                    int lit = 127 - shade;
                    int colR;
                    int colG;
                    int colB;
                    if(lit < 96)
                    {
                        lit -= 32;
                        if(lit < 0)
                            lit = 0;
                        colR = 15 + (lit << 1);
                        colG = 100 + (lit * 3 >> 1);
                        colB = 230 + (lit >> 2);
                    } else
                    {
                        lit -= 96;
                        colR = 143 + (lit * 3 >> 1);
                        colG = 196 + (lit >> 1);
                        colB = 246 - (lit << 1);
                    }
                    graphics.setColor(colR, colG, colB);
                } else
                {
                    // Sand brightens with noiseValue: light up to 31 uses the first ramp and
                    // higher values the second. Red and green are clamped to 0..255, and blue only
                    // above.
                    int light = noiseValue >> 1;
                    int lightStep = light >> 6;
                    int colR;
                    int colG;
                    int colB;
                    if(light < 32)
                    {
                        colR = 219 + light + lightStep;
                        colG = 212 - (light >> 2) + lightStep;
                        colB = (182 - (light << 1)) + lightStep;
                    } else
                    {
                        light -= 32;
                        colR = 241 + (light >> 2) + lightStep;
                        colG = (204 + light) + lightStep;
                        colB = 118 + lightStep;
                    }
                    if(colR > 255)
                        colR = 255;
                    if(colR < 0)
                        colR = 0;
                    if(colG > 255)
                        colG = 255;
                    if(colG < 0)
                        colG = 0;
                    if(colB > 255)
                        colB = 255;
                    graphics.setColor(colR, colG, colB);
                }
                // Each blob is 16x8 with rounded corners, centred on screenX and raised by the
                // cell's height.
                graphics.fillRoundRect(screenX - 8, screenY - terrainValue - 2, 16, 8, 2, 2);
            }

        }

    }

    /**
     * Draws one frame of a horizontal sprite strip with its bottom centre at x, y. frames splits
     * the image width into equal cells, so frame 2 of a 100-px, 4-frame strip shifts the image 50
     * px left and that cell lands in the clip.
     */
    void drawSprite(int spriteId, int x, int y, int frame, int frames, Graphics graphics)
    {
        Image image = getImage(spriteId);
        int spriteW = image.getWidth() / frames;
        int spriteH = image.getHeight();
        int drawY = y - spriteH;
        int drawX = x - (spriteW >> 1);
        int frameW = spriteW;
        // A sprite wholly above or left of the image is skipped, and any part past the left or top
        // edge is trimmed from the clip.
        if(drawX + spriteW <= 0 || drawY + spriteH <= 0)
            return;
        int clipX = drawX;
        int clipY = drawY;
        if(drawX < 0)
        {
            spriteW += drawX;
            clipX = 0;
        }
        if(drawY < 0)
        {
            spriteH += drawY;
            clipY = 0;
        }
        graphics.setClip(clipX, clipY, spriteW, spriteH);
        graphics.drawImage(image, drawX - frame * frameW, drawY, 0);
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Draws every entry of objectList, each holding a type, a map x and a map y. Phase 0 draws
     * only the animated types; any other phase draws the static ones, which renderOffscreen does
     * with 1. Each object is placed with the same isometric mapping as drawTerrain and raised by
     * the height of a non-empty tile under it.
     */
    void drawObjects(int phase, Graphics graphics)
    {
        // Animation time runs at 7/4 of currentTime.
        int time = (currentTime * 7) >> 2;
        int tileW = worldWidth;
        int tileH = worldHeight;
        int offsetX = -viewOffset[0];
        int offsetY = -viewOffset[1];
        short sine[] = sineTable;
        int count = objectList.length;
        for(int index = 0; index < count; index++)
        {
            byte object[] = objectList[index];
            byte objX = object[1];
            byte objY = object[2];
            byte objType = object[0];
            int groundH = 0;
            int groundTop = 0;
            if(objX >= 0 && objX < mapWidth && objY >= 0 && objY < mapHeight)
            {
                short cell = terrainMap[objY][objX];
                groundTop = (cell >> 8) & 0xff;
                groundH = ((cell & 0xff) * 4) >> 2;
            }
            if(groundTop == 0)
                groundH = 0;
            int relX = objX - mapOriginX;
            int relY = objY - mapOriginY;
            int sx = (relX + relY - 1) * 8 + offsetX;
            int sy = (relX - relY + 2) * 4 - groundH + offsetY;
            // Shifting time by a constant for each object gives every object its own animation
            // phase; the int simply wraps.
            time -= 1644122275;
            if(phase == 0)
            {
                switch(objType)
                {
                case 26:
                {
                    // Both frames are loaded up front, so the cache holds them whichever one is
                    // drawn.
                    getImage(51);
                    getImage(50);
                    Image shadowImage;
                    // The frames switch every 1024 time units, and the image is drawn just above
                    // image 26's height.
                    if((time & 0x400) == 0)
                    {
                        shadowImage = getImage(51);
                        sx -= 11;
                    } else
                    {
                        shadowImage = getImage(50);
                        sx -= 11;
                    }
                    int imgH = shadowImage.getHeight();
                    int imgW = shadowImage.getWidth();
                    int imgY = sy - (imgH + getImage(26).getHeight());
                    if(sx + imgW > 0 && imgY + imgH > 0 && sx < screenWidth && imgY < screenHeight)
                        graphics.drawImage(shadowImage, sx, imgY, 0);
                    break;
                }

                case 37:
                {
                    if(sineTable == null)
                        buildTables();
                    sy += 8;
                    int flagX = sx - ((getImage(37).getWidth() >> 1) + 8 >> 1);
                    Image flagImage = getImage(37);
                    // angle advances one table step every 16 time units and is also stored in
                    // pulseAngle.
                    int angle = time >> 4;
                    int flagH = flagImage.getHeight();
                    int flagW = flagImage.getWidth();
                    int poleTop = sy - flagH;
                    pulseAngle = angle & 0x3ff;
                    graphics.setColor(0x884400);
                    // The hub sits three quarters of the way across and up the image, and the rays
                    // are a quarter turn, 256 steps, apart.
                    int baseY = sy - ((flagH * 3) >> 2);
                    int baseX = flagX + ((flagW * 3) >> 2);
                    // Four rotating blades drawn in isometric projection.
                    for(int ray = 0; ray < 4; ray++)
                    {
                        int rayAngle = ((angle - 16) + (ray << 8)) & 0x3ff;
                        short sinV = sine[(256 - rayAngle) & 0x3ff];
                        short cosV = sine[rayAngle];
                        int innerCos = cosV * 2;
                        int innerSin = sinV * 2;
                        int outerCos = cosV * 7;
                        int outerSin = sinV * 7;
                        // Points are rotated and projected to the screen in 10-bit fixed point,
                        // and each line is drawn three times, 1 px apart, for thickness.
                        int dx = (outerCos * 8) >> 10;
                        int dy = (((-outerCos + outerSin) + outerSin) * 4) >> 10;
                        graphics.drawLine(baseX, baseY, baseX + dx, baseY + dy);
                        graphics.drawLine(baseX + 1, baseY, baseX + dx + 1, baseY + dy);
                        graphics.drawLine(baseX, baseY + 1, baseX + dx, baseY + dy + 1);
                        for(int step = 2; step <= 7; step++)
                        {
                            outerCos = cosV * step;
                            outerSin = sinV * step;
                            int px = outerCos + sinV * 2;
                            int py = outerSin - cosV * 2;
                            dx = (outerCos * 8) >> 10;
                            dy = (((-outerCos + outerSin) + outerSin) * 4) >> 10;
                            int dxB = (px * 8) >> 10;
                            int dyB = (((-px + py) + py) * 4) >> 10;
                            graphics.drawLine(baseX + dxB, baseY + dyB, baseX + dx, baseY + dy);
                            graphics.drawLine(baseX + dxB + 1, baseY + dyB, baseX + dx + 1, baseY + dy);
                            graphics.drawLine(baseX + dxB, baseY + dyB + 1, baseX + dx, baseY + dy + 1);
                        }

                        for(int step = 0; step <= 2; step++)
                        {
                            int pA = innerCos + sinV * step;
                            int pB = innerSin - cosV * step;
                            int qA = outerCos + sinV * step;
                            int qB = outerSin - cosV * step;
                            int dxA = (pA * 8) >> 10;
                            int dyA = (((-pA + pB) + pB) * 4) >> 10;
                            int dxB = (qA * 8) >> 10;
                            int dyB = (((-qA + qB) + qB) * 4) >> 10;
                            graphics.drawLine(baseX + dxB, baseY + dyB, baseX + dxA, baseY + dyA);
                            graphics.drawLine(baseX + dxB + 1, baseY + dyB, baseX + dxA + 1, baseY + dyA);
                            graphics.drawLine(baseX + dxB, baseY + dyB + 1, baseX + dxA, baseY + dyA + 1);
                        }

                    }

                    break;
                }

                case 71:
                {
                    // A 64-step cycle of 256 time units per step; only steps 0..17 draw anything.
                    int phaseBits = time >> 8 & 0x3f;
                    getImage(70);
                    getImage(71);
                    // Sprite 70 plays its four frames over steps 0..7 and again over 10..17.
                    // Sprite 71 appears over steps 2..9, raised 4 px at step 2, 16 px at step 5,
                    // 20 px at step 6 and 8 px at step 9.
                    if(phaseBits < 18)
                    {
                        if(phaseBits < 8)
                            drawSprite(70, sx, sy, phaseBits >> 1, 4, graphics);
                        if(phaseBits >= 10)
                            drawSprite(70, sx, sy, (phaseBits - 10) >> 1, 4, graphics);
                        if(phaseBits >= 2 && phaseBits < 10)
                        {
                            int lift = phaseBits - 2;
                            if(lift > 3)
                                lift = 8 - lift;
                            drawSprite(71, sx, sy - ((lift + 1) * 16 >> 2), (phaseBits - 2) >> 2, 2, graphics);
                        }
                    }
                    break;
                }

                case 72:
                    // The x position moves left from the world's right edge and wraps every 1.5
                    // world widths; type 74 moves at half this speed. The frame changes every 512
                    // time units.
                    drawSprite(72, worldWidth - (((time & 0xffffff) * 16 >> 10) - offsetX & 0xffffff) % ((worldWidth * 3) >> 1), sy, (time >>> 9) % 5, 5, graphics);
                    break;

                case 73:
                {
                    int flicker = time >> 1;
                    // Moves along the map's x axis in 10-bit fixed point, wrapping every 65536
                    // units, and projects the result like a terrain cell.
                    drawSprite(73, ((((relX << 10) + flicker & 0xffff) - 10000 + (relY << 10) - 1024) * 8 >> 10) + offsetX, ((((relX << 10) + flicker & 0xffff) - 10000 - (relY << 10) + 2048) * 4 >> 10) - groundH + offsetY, (time >>> 9) % 2, 2, graphics);
                    break;
                }

                case 74:
                    drawSprite(74, worldWidth - (((time & 0xffffff) * 16 >> 11) - offsetX & 0xffffff) % ((worldWidth * 3) >> 1), sy, (time >>> 9) % 2, 2, graphics);
                    break;

                default:
                    break;
                }
                continue;
            }
            // Static pass: types 25, 26, 32 to 35 and 37 are drawn from their own image at the
            // tile, 27, 38 and 39 draw a marker centred on the tile, and other types draw nothing
            // here.
            switch(objType)
            {
            case 25:
            case 26:
            case 32:
            case 33:
            case 34:
            case 35:
                break;

            case 27:
            {
                Image markImage = getImage(65);
                graphics.drawImage(markImage, sx + 8 - (markImage.getWidth() >> 1), (sy - 4) - (markImage.getHeight() >> 1), 20);
                continue;
            }

            // The same offset as in the animated pass, so the blades drawn in phase 0 line up with
            // this image.
            case 37:
                sy += 8;
                sx -= (getImage(37).getWidth() >> 1) + 8 >> 1;
                break;

            case 38:
            {
                Image markImage = getImage(66);
                graphics.drawImage(markImage, sx + 8 - (markImage.getWidth() >> 1), (sy - 4) - (markImage.getHeight() >> 1), 20);
                continue;
            }

            case 39:
            {
                Image markImage;
                if(useAltImage)
                    markImage = getImage(68);
                else
                    markImage = getImage(68);
                graphics.drawImage(markImage, sx + 8 - (markImage.getWidth() >> 1), (sy - 4) - (markImage.getHeight() >> 1), 20);
                continue;
            }

            default:
                continue;
            }
            Image objImage = getImage(objType);
            graphics.drawImage(objImage, sx, sy - objImage.getHeight(), 0);
        }

    }

    /**
     * Draws each edgeMap line four times, in bands from dark to brighter, each band 1 px higher
     * than the last and three lines wide.
     */
    void drawEdges(Graphics graphics)
    {
        int tileW = worldWidth;
        int tileH = worldHeight;
        int offsetX = -viewOffset[0];
        int offsetY = -viewOffset[1];
        for(int band = 0; band < 4; band++)
        {
            // The band colours run (0,0,0), (56,28,0), (112,56,0) and (168,84,0).
            int shade = (112 * band) / 4;
            graphics.setColor(shade * 2, shade, 0);
            int count = edgeMap.length;
            for(int index = 0; index < count; index++)
            {
                byte edge[] = edgeMap[index];
                byte startCellX = edge[1];
                byte startCellY = edge[2];
                byte endCellX = edge[3];
                byte endCellY = edge[4];
                // Edges touching x or y of 0 or 1, or reaching the map size, are skipped, so the
                // reads of the neighbours at -1 below stay in range.
                if(startCellX <= 1 || startCellX >= mapWidth || endCellX <= 1 || endCellX >= mapWidth || startCellY <= 1 || startCellY >= mapHeight || endCellY <= 1 || endCellY >= mapHeight)
                    continue;
                short cellA = terrainMap[startCellY][startCellX];
                int typeA = (cellA >> 8) & 0xff;
                int hA = cellA & 0xff;
                // An end's height is the highest of the four cells around that corner, where some
                // types count 4 higher on the side that faces the corner.
                if(typeA == 5 || typeA == 4 || typeA == 16 || typeA == 15)
                    hA += 4;
                short cellB = terrainMap[startCellY - 1][startCellX];
                int typeB = (cellB >> 8) & 0xff;
                int hB = cellB & 0xff;
                if(typeB == 5 || typeB == 3 || typeB == 16 || typeB == 14)
                    hB += 4;
                short cellC = terrainMap[startCellY][startCellX - 1];
                int typeC = (cellC >> 8) & 0xff;
                int hC = cellC & 0xff;
                if(typeC == 4 || typeC == 2 || typeC == 15 || typeC == 13)
                    hC += 4;
                short cellD = terrainMap[startCellY - 1][startCellX - 1];
                int typeD = (cellD >> 8) & 0xff;
                int hD = cellD & 0xff;
                if(typeD == 2 || typeD == 3 || typeD == 13 || typeD == 14)
                    hD += 4;
                if(hA < hB)
                    hA = hB;
                if(hA < hC)
                    hA = hC;
                if(hA < hD)
                    hA = hD;
                int heightS = (hA * 4) >> 2;
                int relX1 = edge[1] - mapOriginX;
                int relY1 = edge[2] - mapOriginY;
                int x1 = (relX1 + relY1 - 1) * 8 + offsetX;
                int y1 = (relX1 - relY1 + 1) * 4 - heightS + offsetY;
                short cellE = terrainMap[endCellY][endCellX];
                int typeE = (cellE >> 8) & 0xff;
                int hE = cellE & 0xff;
                if(typeE == 5 || typeE == 4 || typeE == 16 || typeE == 15)
                    hE += 4;
                short cellF = terrainMap[endCellY - 1][endCellX];
                int typeF = (cellF >> 8) & 0xff;
                int hF = cellF & 0xff;
                if(typeF == 5 || typeF == 3 || typeF == 16 || typeF == 14)
                    hF += 4;
                short cellG = terrainMap[endCellY][endCellX - 1];
                int typeG = (cellG >> 8) & 0xff;
                int hG = cellG & 0xff;
                if(typeG == 4 || typeG == 2 || typeG == 15 || typeG == 13)
                    hG += 4;
                short cellH = terrainMap[endCellY - 1][endCellX - 1];
                int typeH = (cellH >> 8) & 0xff;
                int hH = cellH & 0xff;
                if(typeH == 2 || typeH == 3 || typeH == 13 || typeH == 14)
                    hH += 4;
                if(hE < hF)
                    hE = hF;
                if(hE < hG)
                    hE = hG;
                if(hE < hH)
                    hE = hH;
                int heightT = (hE * 4) >> 2;
                int relX2 = edge[3] - mapOriginX;
                int relY2 = edge[4] - mapOriginY;
                int x2 = (relX2 + relY2 - 1) * 8 + offsetX;
                int y2 = (relX2 - relY2 + 1) * 4 - heightT + offsetY;
                // A zero-length edge is stretched to a short diagonal so that it still shows.
                if(x2 == x1 && y2 == y1)
                {
                    x2++;
                    y2++;
                    x1--;
                    y1--;
                }
                graphics.drawLine(x1 - 1, y1 - band, x2 - 1, y2 - band);
                graphics.drawLine(x1, y1 - band, x2, y2 - band);
                graphics.drawLine(x1 + 1, y1 - band, x2 + 1, y2 - band);
            }

        }

    }

    int lastPaintTime;
    /**
     * Points for strokes minus par from -4 to +6, read at index 4 + diff.
     */
    static final short scoreValues[] = {
        500, 300, 200, 150, 120, 100, 80, 30, 20, 10, 
        5
    };
    static boolean tallyCounting;
    /**
     * 10 rows by 10 columns, laid out as described on computeScores; saved and restored as 16-bit
     * values.
     */
    static int scoreTable[][];
    private boolean upPressed;
    private boolean downPressed;
    private boolean leftPressed;
    private boolean rightPressed;
    private boolean key1Pressed;
    private boolean key3Pressed;
    private boolean key7Pressed;
    private boolean key9Pressed;
    private boolean key0Pressed;
    private boolean key2Pressed;
    private boolean key4Pressed;
    private boolean selectPressed;
    private boolean key6Pressed;
    private boolean key8Pressed;
    private static boolean aimingActive;
    private boolean keyEventSeen;
    /**
     * The last eight key nibbles, compared against the cheat code in keyPressed.
     */
    int keyInput;
    boolean cheatEnabled;
    /**
     * Set at the start of each update; paint, the timers and the helpers read it.
     */
    private static int currentTime;
    private static GameEngine game;
    private ValueSource frameClock;
    /**
     * Start time for the current state's timers. In play a value of 0 also means no aim is
     * running, so states entering play set it to 0.
     */
    static int stateStartTime;
    final int maxLevels = 11;
    static boolean useAltImage;
    static int strokes;
    static int parValue;
    static int randomSeed;
    static int playerIndex;
    /**
     * Chosen slots 0..3 in pick order. playerIndex selects the one playing now, and that position
     * is also its column offset in scoreTable.
     */
    static byte playerSlots[];
    static int pulseAngle;
    static byte objectList[][];
    static byte edgeMap[][];
    static int resetTimer;
    static Image offscreenImages[][];
    static int mapOriginX;
    static int mapOriginY;
    /**
     * terrainMap[y][x] has the type in the high byte and the height in the low byte; drawTerrain
     * does nothing while it is null.
     */
    static short terrainMap[][];
    static int mapWidth;
    static int mapHeight;
    static int worldWidth;
    static int worldHeight;
    static int totalStrokes;
    static int powerPercent;
    static int resultFrame;
    static int totalPar;
    static int totalScore;
    static int holeNumber;
    static int hasStarted;
    /**
     * Only [0] and [1] are read: the world x and y of the image being drawn.
     */
    static int viewOffset[] = new int[3];
    static int lastInputTime;
    /**
     * Indexed by the low 16 bits of a getImage id; each entry is passed to
     * ResourceReader.readBytes.
     */
    static final int imageIds[] = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
        0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 
        0, 0, 0, 0, 0, 0, 0, 0, 0x80000005, 0x80000006, 
        0x80000007, 0x80000008, 0, 0, 0, 0, 0, 0, 0, 0, 
        0, 0, 0x80000009, 0x8000000a, 0x8000000b, 0x8000000c, 0x8000000d, 0x8000000e, 0x8000000f, 0x80000010, 
        0, 0, 0, 0, 0, 0, 1, 2, 3, 4, 
        17, 0, 0, 0, 0, 0, 0, 0, 0, 24, 
        0, 0, 0, 0, 0
    };
    /**
     * One slot per imageIds entry, created lazily by getImage.
     */
    static Image imageCache[];
    /**
     * The current state number, as listed at the class.
     */
    static int state;
    static int spareInts[] = new int[3];
    static int tempInts[] = new int[3];
    /**
     * 1024 entries, built by buildTables.
     */
    static short sineTable[];
    static int noiseSeed;
    static boolean perfectMode;
    private boolean skipSplash;
    private Image splashImage;
    private Image titleImage;
    private Image helpImage;
    private int pendingAction;
    private Command startCommand;
    private Command exitCommand;
    private Image logoImage;
    private boolean showTips;
    byte saveBytes[];
    byte levelBytes[];
    String saveRecordName;
    String levelRecordName;
    static int gameMode;
    static int courseNumber;
    private boolean soundEnabled;
    private boolean introPlayed;
    private int bestSlot;
    private int bestTotal;
    private boolean messageShown;
    private boolean dialogPending;
    private int returnState;
    static boolean dummyFlag;
    boolean slotPicked;
    int selectedSlot;
    String selectedSlotText;
    int selectedCount;
    int firstFreeSlot;
    int lastFreeSlot;
    /**
     * One flag per slot 0..3, set to 1 once that slot is picked.
     */
    int slotTaken[];
    int borderColor;
    /**
     * Shared by the scorecard, the points tally and the slot-selection name cycling.
     */
    static int pageIndex;
    private int nameLines;
    String promptPages[][];
    private int pulseFrame;
    /**
     * -1 while the splash is idle; keyPressed maps keys only while it is -1.
     */
    private int splashPhase;
    private int splashDeadline;
    static short sqrtTable[];
    /**
     * A value above 0 makes the next paint draw only the loading screen: 1..100 shows the bar
     * filled that far, and larger values a plain background; paint then resets it.
     */
    static int loadingProgress;
    static int startOffset;

    /**
     * Runs before the constructor, so the font and the font-based offsets exist when initLayout
     * reads them. With a 16-px font it gives smallGap 4, slotSpriteY 57, listTopY 92, topArrowY 24
     * and arrowTopY 42.
     */
    static 
    {
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        marginSize = 5;
        lineHeight = font.getHeight();
        fontHeight = font.getHeight();
        smallGap = fontHeight / 4;
        gap = smallGap;
        // slotSpriteY centres the 50-px sprite 8 px below the title line, and listTopY starts the
        // message panel 10 px below the sprite's bottom edge.
        slotSpriteY = smallGap * 2 + fontHeight + 8 + 25;
        listTopY = fontHeight + smallGap * 2 + 50 + 16 + 2;
        topArrowY = fontHeight + smallGap * 2 + 0 + 0;
        arrowTopY = topArrowY + 12 + 6;
        // Seeds the random generator from the clock.
        randomSeed = (int)System.currentTimeMillis();
        mapWidth = 48;
        mapHeight = 48;
        noiseSeed = 1;
        dummyFlag = false;
    }
}
