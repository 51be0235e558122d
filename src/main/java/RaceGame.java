/*
 * Runs one race of five cars on a tile track. startRace places the cars, loads the level and
 * clears timers and flags; paint is then called each frame. While the race is on, paint draws the
 * track and cars and runs the start countdown; once countdownDone is set it also updates each car,
 * applies the track's zones and resolves collisions. It then draws the HUD, recomputes the
 * player's rank and shows any lap popup. When finished is true, paint shows the rank and total
 * time instead, and handleKeyPress turns a select press into score bonuses, a save and the next
 * screen.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class RaceGame {

	/**
	 * Number of steering directions. Heading values run 0..11 and wrap at both ends in
	 * handleKeyPress.
	 */
	final static int HEADING_COUNT = 12;

    /** Pool of racer entities (1 player + 4 AI) */
    Racer[] cars = new Racer[5];
    
    /**
     * Sized HEADING_COUNT + 1, but initTables fills only indexes 0..11.
     */
    static int[] sineTable = new int[HEADING_COUNT + 1];
    /**
     * Same size and scale as sineTable, filled by initTables for headings 0..11.
     */
    static int[] cosineTable = new int[HEADING_COUNT + 1];
    LevelMap track;
    
    /**
     * Counts start-countdown steps in paintCars and is reset to 0 when it reaches 160.
     */
    int countdown = 0;
    /**
     * False until the countdown ends; while false, cars are drawn but not updated.
     */
    boolean countdownDone;
    
    // === Timing ===
    static long  elapsed = 0L;

    // === State ===
    static int raceSeconds = 0;
    /**
     * Lap time shown in the lap popup; the HUD clock reads the player car's own fields instead.
     */
    static int minutes;
    static int seconds;
    static int millis;
    static int level = 0;
    static boolean loading;
    static boolean menuOpen;
    /**
     * When true the camera follows car 0, otherwise car 1.
     */
    static boolean playerTurn;
    /**
     * Switches paint from the race view to the results view and makes select apply the place
     * bonus.
     */
    static boolean finished;
    
    static String[] labels = new String[5];
    
    static int finishBonus=10;
	static int[] lapFinishers;
	
	/**
	 * While true, paint shows the lap popup and clears it after 20 frames.
	 */
	static boolean showLap;
	static int lapFrames;
	
	/**
	 * Player's place, where 1 is first, recomputed by updateRanks on each race frame.
	 */
	static int rank;
	/**
	 * Guards the results view so that submitName runs at most once per race.
	 */
	int endPhase = 0;

    /** Back-reference to main canvas */
    static  GameCanvas canvas;
    /**
     * While true, releasing a steering key stops the player accelerating.
     */
    static boolean inputLocked=false;
    public RaceGame(final GameCanvas canvas) {

        this.canvas = canvas;
        
        // Initialize core systems
        track = new LevelMap(canvas);
  
        // initTables fills the static direction tables; each new RaceGame writes the same values
        // again.
        initTables();
    }

    /**
     * Set up a new race session with racers, track, timers, and state flags.
     */
    
    int faceIndex = 0;
    public final void startRace(final int levelIdx, final int mode) {
        // Cache level and load map + tileset
        level  = levelIdx;
        
        canvas.loadTrackImages();
        canvas.loadCarImages();
       
        // Car 0 is the player's car: handleKeyPress steers cars[0], and the HUD and default camera
        // follow it.
        cars[0] = new Racer(0,45,210,0,0,9,true,false,2);
        cars[1] = new Racer(1,65,185,0,0,9,false,true,3);
        cars[2] = new Racer(2,25,155,0,0,9,false,true,4);
        cars[3] = new Racer(3,65,155,0,0,10,false,true,5);
        cars[4] = new Racer(4,25,185,0,0,9,false,true,3);
        
        // Load the track for the chosen level
        track.startLevel(levelIdx, mode);
        
        raceSeconds = 0;
        minutes=0;
        seconds=0;
        millis=0;
        
        // Initialize timing and flags
        loading = false;
        menuOpen = false;
        playerTurn = true;
        finished = false;
        countdownDone=false;
        countdown=0;
        lapFinishers=new int[5];
        rank=0;
        
        // These offsets put car 0 at screen point (40, 100); paintCars recomputes them every
        // frame.
        LevelMap.offsetX = 40 - cars[0].posX;
  		LevelMap.offsetY = 100 - cars[0].posY;
  		
		canvas.midlet.interrupted=false;
		canvas.midlet.resumed=false;
		
  		canvas.transmissionMode=1;
  		
  		showLap=false;
  		lapFrames=0;
  		
  		endPhase=0;
  		faceIndex=0;
  		
  		finishBonus=10;
    }



    // Direction tables for the 12 steering headings
   final void initTables() {
   	
   	// Values are scaled by 10000, so 10000 stands for 1.0. Neighbouring entries are about 30
   	// degrees apart, which matches the 12 headings; for example heading 9 has sine -10000 and cosine
   	// -158.
   	cosineTable[0]  = -9997;
   	sineTable[0]  = 244;

   	cosineTable[1]  = -8521;
   	sineTable[1]  = 5233;

   	cosineTable[2]  = -4738;
   	sineTable[2]  = 8805;
   
   	cosineTable[3]  = 325;
   	sineTable[3]  = 9994;

   	cosineTable[4]  = 5023;
   	sineTable[4]  = 8646;

   	cosineTable[5]  = 8687;
   	sineTable[5]  = 4952;
   

   	cosineTable[6]  = 9999;
   	sineTable[6]  = -81;

   	cosineTable[7]  = 8605;
   	sineTable[7]  = -5093;

   	cosineTable[8]  = 4881;
   	sineTable[8]  = -8729;
   

   	cosineTable[9]  = -158;
   	sineTable[9]  = -10000;

   	cosineTable[10]  = -5163;
   	sineTable[10]  = -8565;

   	cosineTable[11]  = -8766;
   	sineTable[11]  = -4810;

   	

}

    /**
     * Returns 0 once raceSeconds reaches the level's lapTimes entry and 1 otherwise. A zero entry
     * means no limit, so the result is 1.
     */
    public static final int checkTimeLimit() {
    	int ret = 1;
    	if (raceSeconds >= canvas.lapTimes[level] && canvas.lapTimes[level] != 0) {
			ret = 0;
		}
    	return ret;
    }

    /**
     * Render game elements each frame: background, tiles, cars, HUD.
     */
    public final void paint(final Graphics g) {
     
        // The race view is drawn only when not loading, with no menu open and the race not
        // finished. Otherwise the results view is drawn, and only when finished is true.
        if (!loading && !menuOpen && !finished) {
            paintCars(g);
            paintHud(g);
            // updateRanks runs after the HUD is drawn, so the Rank shown comes from the previous
            // frame's sort.
            updateRanks();

                if(showLap){
                	
                	
                	
                    g.setColor(0) ;

                    g.fillRect((canvas.screenWidth / 2) - 48, canvas.screenHeight-70, 96, 60);
                    g.setColor(0xff0000) ;

                    g.drawRect((canvas.screenWidth / 2) - 48, canvas.screenHeight-70, 96, 60);
                    g.setColor(0xffffff) ;
                        
                    g.drawString("Lap :" + cars[0].lapsDone, canvas.screenWidth / 2, canvas.screenHeight-65 , 0x11);
                    // Math.abs keeps the shown fields non-negative; millis/10 gives hundredths, so
                    // millis 470 shows as 47.
                    int lapMinutes=Math.abs(minutes), lapSeconds=Math.abs(seconds),lapHundredths=Math.abs(millis/10);
                    g.drawString("" + lapMinutes + ":" + lapSeconds + ":" + lapHundredths, canvas.screenWidth / 2, canvas.screenHeight-65  + 17, 17);
                    g.drawString("Speed bonus: " + cars[0].bonus, canvas.screenWidth / 2, canvas.screenHeight-65 + 34, 17);
                   
                    lapFrames++;
                    if(lapFrames==20){
                    	lapFrames=0;
                    	showLap=false;
                    }
                }
                
                paintFace(g);
                
        } else {
            if(this.finished){
            	// A player placed second or lower skips submitName, and first place calls it once.
            	// endPhase keeps later frames from repeating either branch.
            	if(rank>1){
            		if(endPhase < 1){
            			endPhase=1;
            		
            		}
            	}else {
                    if(endPhase< 1){
                    	canvas.submitName();
                    	endPhase=1;
                    	
                    }
                }
            	canvas.drawMenuBackground(g);  
                g.setColor(0xffffff);
                g.drawString ("Rank : "+  rank, (canvas.screenWidth / 2), (canvas.screenHeight / 2) - 16, 0x11);
            	
                g.drawString ("Total time : "+ cars[0].minutes + ":" + cars[0].seconds + ":" + (cars[0].millis/10),
                                (canvas.screenWidth / 2), (canvas.screenHeight / 2 ) + 16, 0x11);
                g.setColor(0,0,0);
                
                g.drawString ("PRESS JOYSTICK", (canvas.screenWidth / 2), (canvas.screenHeight - 20 ), 0x11);
              
                

            }

        }
    }


    /** Draws tiles and all racer entities */
	public final void paintCars(final Graphics g) {
		

		
		
		//Render level tiles
		track.drawTiles(g);
		
		int i;

		// Recomputing the offsets inside the loop means cars later in the array are drawn relative
		// to the followed car's position after its update in this same pass.
		i=0                  ;
		while(i < cars.length){
			if(playerTurn){
			   
				LevelMap.offsetX = 40 - cars[0].posX;
				LevelMap.offsetY = 100 - cars[0].posY;
			   
			} else {
				
				LevelMap.offsetX = 40 - cars[1].posX;
				LevelMap.offsetY = 100 - cars[1].posY;
              
			}


                // Finished cars are neither drawn nor updated.
                if(!cars [i].finished){
                    cars[i].draw(g);
                    
                    if (countdownDone){
                	 cars[i].update();
                    
                     //Alter racer's speed/behavior based on zones
                     track.applyZones(cars [i]);
                    
                     //Detect and resolve collisions with other racers
                     resolveCollisions(i);
                
                      
                    }else {
                       
                        // countdown rises once for every unfinished car drawn, so a frame with
                        // five unfinished cars advances it by five. Values 1-40 show 3, 41-80 show
                        // 2, 81-120 show 1, and 121-160 show Fire.
                        countdown++;
                    	
                        // Draw background panel for countdown
            			g.setColor(0x000000);
                        g.fillRect(canvas.screenWidth/2 - 25, canvas.screenHeight/2 - 15 + 40, 50, 30);
                        //Display countdown border
                        g.setColor(0xff0000);
                        g.drawRect(canvas.screenWidth/2 - 25, canvas.screenHeight/2 - 15 + 40, 50, 30);
                        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
                        
                        //Display the countdown
                        if(countdown<=40){
                             g.drawString("3", canvas.screenWidth/2, canvas.screenHeight/2 - 3 + 37, 0x11);
                            
                        }else if(countdown>40 && countdown<=80){
                             g.drawString("2", canvas.screenWidth/2, canvas.screenHeight/2 - 3 + 37, 0x11);
                            
                        }else if(countdown>80 && countdown<=120){
                             g.drawString("1", canvas.screenWidth/2, canvas.screenHeight/2 - 3 + 37, 0x11);
                            
                        }else if(countdown>120 && countdown<=160){
                             g.drawString("Fire", canvas.screenWidth/2, canvas.screenHeight/2 - 3 + 37, 0x11);
                        }
                        
                        // This is checked after every single step, so the value cannot skip past
                        // 160. The remaining cars in the same pass are updated right away.
                        if(countdown==160){
                            countdown=0;
                            countdownDone=true;
                            
                        }
                        
                        //Reset font to small
            			g.setFont(canvas.smallFont);

                    }

                }
            i++                        ;
        }
        
        
        
    }
    	    
    /**
     * Sorts scores highest first with a selection sort, carrying each car index in ranks, then
     * sets rank to the player's place. Ties keep the earlier position because only a strictly
     * higher score replaces the maximum. For scores {5, 9, 3, 9, 1}, ranks ends as {1, 3, 0, 2,
     * 4}, so car 0 is third and rank is 3.
     */
    public final void updateRanks() {
    	
		int[] scores = new int[]{ cars[0].score, cars[1].score, cars[2].score, cars[3].score, cars[4].score};
        int[] ranks = new int[]{0, 1, 2, 3, 4};

        
        int i;
        //Sort racers by score, highest first (selection sort)
        for (i=0; i<scores.length-1; i++) {
        	
        	int      m;
            m=i                  ;
            int      j;
            
            j=i+1                  ;
            while(j < scores.length){
                    if(scores[m]< scores[j]){
                        m=j;
                    }
                j++                        ;
            }
            
            int   s;
            
            s = scores[m];
            int    r;
            
            r = ranks[m];
            // ranks is swapped along with scores so that ranks[i] keeps the car index for place i.
            scores[m]=scores[i];
            ranks[m]=ranks[i];
            scores[i]=s;
            ranks[i]=r;
            
        }
        
        
        
        i=0                  ;
        //Find the player's position
        while(i < ranks.length){
            
        	
        	if (ranks[i]==0) {
                  rank=i+1;
                  
			}
        	
            i++                        ;
        }
		

	}


	/** Detect and respond to collisions with other cars */
    public final void resolveCollisions(final int n) {
    	
    	// Tests car n's draw point against every other unfinished car's sprite. Any hit stops n
    	// accelerating and sets it recoiling. When the player is the other car, n also turns one
    	// heading: down if the player's turnSide is 2, up otherwise.
    	int j=0;
		//Loop through all racers
	 	while(j< cars.length){
        // Tests car n's point against car j's sprite and changes only car n; car j is changed only
        // when its own call finds a hit.
        if(!cars[j].finished && j != n && cars[j].sprite.contains(cars[n].drawX, cars[n].drawY)){
                       
                  
            // The test on n comes first, so a player car that hits anything only recoils and never
            // turns.
            if (cars[n].isPlayer){
               
            	cars[n].accelerating = false;
				cars[n].recoiling = true;
               
            }
            
            else if (cars[j].isPlayer){
                
            	cars[n].accelerating = false;
				cars[n].recoiling = true;
                if(cars[j].turnSide==2){
                    cars[n].heading--;
                    
                }else{
                    cars[n].heading++;
                   
                }
              
            }else {
            	 cars[n].accelerating = false;
				 cars[n].recoiling = true;
                
            }         
          
        }
        
        j++;
		}
    }

    /** Draw on-screen HUD for lap and position */
    final void paintHud(final Graphics g) {
        //Draw game panel
        g.drawImage(canvas.gamePanel,0,0,0x14);
        //Display player racer status
       
        if (cars[0].minutes<10) {
       // pad minutes below 10 with a leading 0
      	drawNumber(0, canvas.screenWidth-52, 10, g);
      	drawNumber(cars[0].minutes, canvas.screenWidth-45, 10, g);
      }
      else {
      	 drawNumber(cars[0].minutes, canvas.screenWidth-52, 10, g);
      }

      if (cars[0].seconds<10) {
      	// pad seconds below 10 with a leading 0
      	drawNumber(0, canvas.screenWidth-34, 10, g);
      	drawNumber(cars[0].seconds, canvas.screenWidth-27, 10, g);
      }
      else {
      	drawNumber(cars[0].seconds, canvas.screenWidth-34, 10, g);
      }
      //A checking to determine which column to display 
      if (cars[0].millis<100) {
      	drawNumber(0, canvas.screenWidth-16, 10, g);
      	drawNumber(cars[0].millis/10, canvas.screenWidth-9, 10, g);
      }
      else {
      	
      	drawNumber(cars[0].millis/10, canvas.screenWidth-16, 10, g);

      }
      
      
      g.setColor(255, 255, 0);
      g.drawString(":", canvas.screenWidth-19, 7, 0x14);
      g.drawString(":", canvas.screenWidth-37, 7, 0x14);
      
        
        // Shows lapsDone plus one, so a value of 0 displays as 1.
        drawNumber(cars[0].lapsDone+1,24,1,g);
        drawNumber(cars[0].speed * 30,77,4,g);
        
        g.setColor(0) ;
        
        g.fillRect(1, canvas.screenHeight-19, 46, 18);
        g.setColor(0xff0000) ;
        g.drawRect(1, canvas.screenHeight-19, 46, 18);
        g.setColor(0xffffff) ;
        
        g.drawString("Rank: " + rank, 3, canvas.screenHeight-17, 0x14) ;
        
        //Displaying city names
        int stringWidth = canvas.smallFont.stringWidth(Menu.cityNames[level]);
        
        g.setColor(0) ;
        g.fillRect(canvas.screenWidth-stringWidth-4, canvas.screenHeight-19, stringWidth+2, 18);
        g.setColor(0xff0000) ;
        g.drawRect(canvas.screenWidth-stringWidth-4, canvas.screenHeight-19, stringWidth+2, 18);
        g.setColor(0xffffff) ;
        g.drawString(Menu.cityNames[level], canvas.screenWidth-stringWidth-2, canvas.screenHeight-18, 0x14);
    }
    
    //
    //Method to display the arrow depending on the face index
    public final void paintFace(final Graphics g) {
    	
        if(this.faceIndex==1){
            g.drawImage(canvas.roundArrow ,canvas.screenWidth / 2 ,14 , 0x11 );
        }
        else if(this.faceIndex==2){
            g.drawImage(canvas.roundArrowRot270 ,canvas.screenWidth / 2 ,14 , 0x11 );
        }
        else if(this.faceIndex==3){    
            g.drawImage(canvas.roundArrowRot180 ,canvas.screenWidth / 2 ,14 , 0x11 );
        }
        else if(this.faceIndex==4){    
            g.drawImage(canvas.roundArrowRot90 ,canvas.screenWidth / 2 ,14 , 0x11 );
        }
        else if(this.faceIndex==5){
            g.drawImage(canvas.straightArrowRot270 ,canvas.screenWidth / 2 ,14 , 0x11 );
        }
        else if(this.faceIndex==6){
            g.drawImage(canvas.straightArrowRot180 ,canvas.screenWidth / 2 ,14 , 0x11 );
        }
        else if(this.faceIndex==7){
            g.drawImage(canvas.straightArrowRot90 ,canvas.screenWidth / 2 ,14 , 0x11 );
        }
        else if(this.faceIndex==8){
            g.drawImage(canvas.straightArrow ,canvas.screenWidth / 2 ,14 , 0x11 );
        }
        else if(this.faceIndex==9){
            g.drawImage(canvas.roundArrowMirrorV ,canvas.screenWidth / 2 ,14 , 0x11 );
        }
        else if(this.faceIndex==10){
            g.drawImage(canvas.roundArrowMirrorH ,canvas.screenWidth / 2 ,14 , 0x11 );
        }
        else if(this.faceIndex==11){
            g.drawImage(canvas.straightArrowAlt ,canvas.screenWidth / 2 ,14 , 0x11 );
        }
        else if(this.faceIndex==12){
            g.drawImage(canvas.roundArrowAlt ,canvas.screenWidth / 2 ,14 , 0x11 );
        }
       
    }
    
    
    
	/** Show numbers at a position */
    final void drawNumber(final int num, final int x, final int y, final Graphics g) {
        int idx;
        int posX;
        String str;
        
        posX = x;
        str = Integer.toString(num);
        idx=0                  ;

        while(idx < str.length()){
           g.setClip(posX, y, 7, 7);
            g.drawImage(canvas.numbersImage, posX - (Integer.parseInt(""+str.charAt(idx))*7), y, 0x14);
            g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
            posX += 7;
            idx++                        ;
        }
    }
    /** RNG setup */
    private static Random random = new Random();

    /**
     * The >>> 1 shift clears the sign bit, so the value is never negative before the modulo;
     * randomInt(0, 3) takes it modulo 4 and returns 0..3. Requires max >= min.
     */
    public static final int randomInt(final int min, final int max) {
        //Generate a random number between min and max values, inclusive.
        return min + Math.abs(random.nextInt() >>> 1) % (max - min + 1);
    }
    //Handle key press device actions
    
    final void handleKeyPress(int keyCode) {
    	
    	// Select (-5 or -6) always stops the current sound first, whether or not the race is
    	// finished.
    	if(keyCode==-5||keyCode==-6){
    		SoundPlayer.stopSound();
    	}
    	// Key -7 pauses the game and opens state 9 with the menu cursor at the top; nothing else
    	// in this method runs.
    	if(keyCode == -7) 
        {
    		canvas.paused =true;
            canvas.state = 9;
            canvas.cursor = 0;
        	
    		return;
           
        }
    	else{
        	if (keyCode==-5 || keyCode==-6){
        		
        		
        		// On a finished race, select adds 30, 20 or 10 to finalScore for places 1, 2 and 3
        		// and saves. It then goes to state 56 with an empty typedName and nameAction 2
        		// when checkTimeLimit returns 1, or to state 42 unpaused when the time limit was
        		// reached.
        		if (finished) {
        			
        			if (rank==1) {
                		canvas.finalScore+=30;
        			}
        			else if(rank==2){
        				canvas.finalScore+=20;
        			}
        			else if(rank==3){
        				canvas.finalScore+=10;
        			}
        			SaveStore.saveSettings();
        			if (checkTimeLimit() == 1) {
        				canvas.nameAction = 2 ;
        				canvas.typedName = "" ;
        				canvas.state =  56;
        				return;
					}
        			
        			canvas.paused = false;
        			canvas.state = 42;
       				return;
    				
				}
          
        }
    	
    	
    	
        // -3/52 turns one heading down and -4/54 one heading up, wrapping between 0 and 11. Any
        // steering key also sets accelerating.
        if(!(keyCode==-5 || keyCode==-6)){
        	// Keys -1 and 50 only set accelerating, without turning. Select keys skip this whole
        	// block, so select during the race does no more than stop the sound.
        	if(keyCode==-1 || keyCode==50){
            	cars[0].accelerating = true;
            }   else if(keyCode== -3 || keyCode==52){
            	if(cars[0].heading>0){
                    cars[0].heading--;
                }else{
                    cars[0].heading=11;
                }
            	cars[0].accelerating = true;
		    }else if(keyCode== -4 || keyCode==54){
		        if(cars[0].heading<11){
                    cars[0].heading++;
                }else{
                    cars[0].heading=0;
                }
		        cars[0].accelerating = true; 
            }
        }
	      
        
        
        
	}
	}
	/**
	 * Acceleration is cleared on release of an accelerate or steering key only while inputLocked
	 * is true; otherwise this method leaves accelerating set.
	 */
	final void handleKeyRelease(final int keyCode) {
		
		if(keyCode == -1 || keyCode == 50 || keyCode==-3||keyCode==-4|| keyCode==52 ||keyCode== 54 )
		{ 
			if(inputLocked){
				cars[0].accelerating = false;
			}
		}
		
		
	}
    


}
