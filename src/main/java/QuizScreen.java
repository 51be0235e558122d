/*
 * Runs a single quiz question. loadQuestion fetches a question file over HTTP for a city, and
 * pickRandomQuestion chooses one entry from it at random. parseQuestions splits that entry into
 * question text and four choices, and buildQuestions shuffles the choices into a Question and
 * switches the canvas to state 100. After that, paint draws the question and choices each frame,
 * handleKey moves the cursor and submits, and checkAnswer compares the chosen text with the
 * question's answer to set a result message. Once 20 paints have passed since the answer, paint
 * sets canvas state 25 or 2 depending on that message.
 */
import javax.microedition.lcdui.Graphics;

final class QuizScreen {

	
	
	/**
	 * Number of entries declared at the head of the downloaded file; it sizes the pool and order
	 * arrays and also sets how many random swaps each shuffle performs.
	 */
	static int                    questionCount     ;
	Question[]   questionList;
	/**
	 * paint draws the question lines, and handleKey accepts input, only while phase is 0; every
	 * assignment in this class sets it to 0.
	 */
	int           phase             = 0;
	/**
	 * Permutation of the four choice slots; buildQuestions resets it to 0..3 and then swaps random
	 * pairs.
	 */
	int[]         choiceOrder       = {0, 1, 2, 3};
	/**
	 * Copy of choiceOrder after shuffling; entry k is the index into choiceTexts that is shown as
	 * choice k+1.
	 */
	int[]         shuffledChoices   = new int[4];
	/**
	 * Becomes 1 once checkAnswer has run; that blocks cursor movement and selection and makes
	 * paint show the result box.
	 */
	int           answered          = 0;
	/**
	 * Counts paints since the answer; paint changes canvas.state once it reaches 20.
	 */
	int           resultTimer       = 0;
	int           cursor;
	String        message           = "";
	/**
	 * Choice texts in display order, copied from questionList[0] by copyAnswers.
	 */
	String        choice1;
	String        choice2;
	String        choice3;
	String        choice4;
	
	/**
	 * One question text per parsed entry, each ending in a question mark and a space.
	 */
	String[]      questionTexts;
	/**
	 * The four choice texts of the last parsed entry, in file order, each with a trailing space.
	 */
	String[]      choiceTexts;
	
	private String baseUrl = "http://wap.gameportal.example/game/downtown/qts";
	/**
	 * Random permutation of pool indexes built by pickRandomQuestion; its position 0 chooses the
	 * question shown.
	 */
	int[] questionOrder;
	int[] questionOrderCopy;
	GameCanvas canvas;

	QuizScreen(final GameCanvas canvas) {
		this.canvas = canvas;
		
	}

	/**
	 * Downloads the question file for cityId and picks one question from it. Any failure leaves
	 * quizStatus at 1 and sets state 27. Success sets quizStatus to 0 and calls
	 * pickRandomQuestion.
	 */
	final void loadQuestion(final int cityId) {
		
		String[] pool = null;
		String data = null;
		int       read  ;
		int       written  ;
		int       start  ;
		
		// Dropping the previous question's arrays makes them unreachable before the
		// garbage-collection request and the download.
		questionTexts = null;
		choiceTexts = null;
		
        Runtime.getRuntime().gc();

        
		// Resetting to the base before appending keeps the suffix from piling up across calls;
		// cityId 0 gives a path ending in /q1.txt and cityId 4 one ending in /q5.txt.
		baseUrl  = "http://wap.gameportal.example/game/downtown/qts";
		
		
        
        baseUrl  += "/q" + (cityId + 1) + ".txt";
		try {
			
			data  = canvas.scoreBoard.httpGet(baseUrl.trim());
			
			// These three replies are treated as errors; any other reply is parsed.
			if (data.equals("connerr") || data.equals("err") || data.equals("#MAUJ#ERR#MAUJ#")) { 
				canvas.quizStatus = 1;
			} else {
				// Keep only the text between the first two "#MAUJ#" markers; the +6 skips the six
				// marker characters. A missing closing marker makes the next substring throw, and
				// the catch below sets quizStatus to 1.
				data = data.substring(data.indexOf("#MAUJ#") + 6, data.length());
				data  = data.substring(0, data.indexOf("#MAUJ#"));
				
				
				// The payload starts with the entry count and a '~'. For example,
				// "2~A?w#x#y#z#~B?w#x#y#z#~" gives questionCount 2. A non-numeric count throws and
				// ends in quizStatus 1.
				questionCount  = Integer.parseInt(data.substring(0, data.indexOf('~')));
				
				pool  = new String[questionCount]        ;
				
				// Keeps the text after the first '~' through the last '~', so every entry, the
				// final one included, ends in '~'; the example above becomes
				// A?w#x#y#z#~B?w#x#y#z#~.
				data    = data.substring(data.indexOf('~') + 1, data.lastIndexOf('~')+1)        ;
				
				
				read=0                  ;
				start=0                  ;
				written=0                  ;
				
				// Split the '~'-separated entries into the pool
				while(read < questionCount){
					// written scans characters and start marks where the current entry began. If
					// the text holds fewer '~' than questionCount, charAt runs past the end and
					// throws, and the catch sets quizStatus to 1. With the example, pool becomes
					// A?w#x#y#z# and B?w#x#y#z#.
					if(data.charAt(written) == '~'){
						pool[read] = data.substring(start, written)        ;
						start    = written+1        ;
						read++                        ;
					}
					written++                        ;
				}
				Runtime.getRuntime().gc();
		        Runtime.getRuntime().gc();
		        // Reached only when every declared entry was split without an exception.
		        canvas.quizStatus = 0;
				
			}
		} catch (Exception ex3) {
			canvas.quizStatus = 1;
		}
		// pool is non-null here only when the parse above set quizStatus to 0.
		if ( canvas.quizStatus == 0) {
			pickRandomQuestion(pool);
			System.gc();
	        Runtime.getRuntime().gc();
	        
		} else {
			canvas.state = 27;
			System.gc();
	        Runtime.getRuntime().gc();
		}
	}
	
	 /**
	  * For each entry, everything before the last '?' becomes the question text with a question
	  * mark and space appended, and the rest is cut at each of the next four '#' into choiceTexts.
	  * For A?w#x#y#z# this gives question "A? " and choices "w ", "x ", "y ", "z ". Because
	  * lastIndexOf is used, any earlier '?' stays in the question. choiceTexts is refilled per
	  * entry, so only the last entry's choices remain; the call in pickRandomQuestion passes one
	  * entry. Ends by calling buildQuestions.
	  */
	 final void parseQuestions(final String[] toProcess) {
		
		
	       
	        
	        questionTexts  = new String[toProcess.length]        ;
	        choiceTexts  = new String[4]        ;
	      
	        int                 counter  ;

	       
	        counter=0                  ;

	       
	        while(counter < toProcess.length){
	            questionTexts[counter] = (toProcess[counter].substring(0, toProcess[counter].lastIndexOf('?'))) + "? ";
	            // Overwrites the caller's array element with the text after the question.
	            toProcess[counter] = toProcess[counter].substring(toProcess[counter].lastIndexOf('?')+1);
	            int internalCounter                   ;

	           
	            internalCounter=0                  ;

	           
	            while(internalCounter < 4){
	                choiceTexts[internalCounter] = toProcess[counter].substring(0, toProcess[counter].indexOf('#')) + " ";
	                // Dropping the consumed choice and its '#' lets the next pass read the
	                // following choice from index 0.
	                toProcess[counter] = toProcess[counter].substring(toProcess[counter].indexOf('#')+1);
	                internalCounter++                        ;
	            }
	            counter++                        ;
	        }
	        
	        buildQuestions();
	        
	        
	    }
	 
	 /**
	  * Builds the identity order 0..questionCount-1, then makes questionCount swaps of two random
	  * positions, where a position may swap with itself. It hands the entry at order position 0 to
	  * parseQuestions as a one-element array. For example, with three entries an order that ends
	  * as {2, 0, 1} selects srcQuestions[2].
	  */
	 final void pickRandomQuestion(final String[] srcQuestions) {

			
			int           swapIdx            ;
			int           temp               ;
			int           orderIdx           ;
			questionOrder      = new int[questionCount];
			questionOrderCopy  = new int[questionCount];
			orderIdx=0                  ;

		    
		    while(orderIdx < questionCount){
			questionOrder[orderIdx] = orderIdx;
		    orderIdx++                        ;
		    }
		    int           pick;
		   
		    pick=0                  ;
		   
		    String[]                questions  = new String[1]        ;

		   
		    while(pick < questionCount){
		    // randomInt is inclusive at both ends, so any of the questionCount positions can be
		    // picked.
		    swapIdx                  = RaceGame.randomInt(0, questionCount - 1);
		    orderIdx = RaceGame.randomInt(0, questionCount - 1);
		    temp                  = questionOrder[swapIdx];
		    questionOrder[swapIdx]   = questionOrder[orderIdx];
		    questionOrder[orderIdx]  = temp;
		    pick++                        ;
		   }
		    int                    arrIdx            ;
			arrIdx=0                  ;

		    
		    while(arrIdx < questionCount){
		        questionOrderCopy[arrIdx] = questionOrder[arrIdx];
		        arrIdx++                        ;
		    }
			
		    arrIdx=0                  ;

		    
		    // One question is taken per call, so this loop runs once.
		    while(arrIdx < 1){
		        questions[arrIdx] = srcQuestions[questionOrderCopy[arrIdx]];
		        arrIdx++                        ;
		    }
		    parseQuestions(questions);
		}
	 
	 /**
	  * Wraps each question text into lines with Menu.wrapText and builds a Question from the
	  * choices in file order. It then shuffles the four choices and stores them in display order
	  * through setChoices. checkAnswer compares choice text with the answer, so the shuffle
	  * changes only where the right answer appears. Afterwards it clears the answer state, copies
	  * the displayed choices and switches the canvas to state 100.
	  */
	 final void buildQuestions() {
	        int swap;
	        int index            ;
	        int              tempChoice;

	       
	        index=0                  ;

	       
	        // Resetting to 0..3 first makes each shuffle start from file order rather than from
	        // the previous question's order.
	        while(index < 4){
	            choiceOrder[index] = index;
	            index++                        ;
	        }

	       
	        

	       
	        
	        tempChoice=0                  ;

	       
	        // One slot, matching the single question that parseQuestions receives from
	        // pickRandomQuestion.
	        questionList  = new Question[1];
	        while(tempChoice < questionTexts.length){
	            questionList[tempChoice] = new Question(Menu.wrapText(questionTexts[tempChoice]), choiceTexts[0],
	              choiceTexts[1], choiceTexts[2], choiceTexts[3]);
	            tempChoice++                        ;
	        }
	        tempChoice=0                  ;

	       
	        while(tempChoice < questionTexts.length){
	        	int swapIdx;
	            int pickIdx;
	           
	            index=0                  ;

	           
	            String[]             answers  = new String[4];

	           
	            // The swap count is questionCount, the number of entries in the downloaded file,
	            // not the number of choices. With one entry only one random swap is made, and it
	            // may swap a slot with itself.
	            while(index < questionCount){
	            swapIdx                  = RaceGame.randomInt(0, 3);
	            pickIdx                   = RaceGame.randomInt(0, 3);
	            swap                  = choiceOrder[swapIdx];
	            choiceOrder[swapIdx]   = choiceOrder[pickIdx];
	            choiceOrder[pickIdx]   = swap;
	            index++                        ;
	        }
	        int slot;
	       
	        slot=0                  ;

	       
	        while(slot < 4){
	            shuffledChoices[slot] = choiceOrder[slot];
	            slot++                        ;
	        }
	        int filler;
	       

	       
	       
	        filler=0                  ;

	       
	        while(filler < 4){
	            // For example, shuffledChoices {2, 0, 3, 1} shows choiceTexts[2] as choice 1 and
	            // choiceTexts[1] as choice 4.
	            answers[filler] = choiceTexts[shuffledChoices[filler]];
	            filler++                        ;
	        }
	       
	       

	        questionList[tempChoice].setChoices(answers[0], answers[1], answers[2], answers[3]);
	        
	        phase  = 0                                          ;

	       
	        reset();
	        // copyAnswers must follow setChoices so that choice1..choice4 hold the shuffled order
	        // that paint draws.
	        copyAnswers();
	        
	        
	        canvas.state = 100                                                                  ;
	        
	       
	        tempChoice++;
	            
	        }
	    }
	 
	 
	 
	 
	 

			

			
		
	/**
	* Clears the answer state and puts the cursor on the first choice.
	*/
	 public final void reset() {
	        phase  = 0 ;
	        message  = "" ;

	        

	        answered  = 0 ;
	        resultTimer  = 0 ; 
	        cursor = 0 ;
	    }

	    /**
	     * Reads questionList[0], so buildQuestions must have filled that slot first.
	     */
	    public final void copyAnswers() {
	        choice1  = questionList[0].choice1 ;
	        choice2  = questionList[0].choice2 ;
	        choice3  = questionList[0].choice3 ;
	        choice4  = questionList[0].choice4 ;
	        
	    }

	    /**
	     * Draws each wrapped question line from y 80, skipping null lines, 16 pixels apart, then
	     * the four numbered choices below at the same spacing. Anchor 0x14 is TOP|LEFT and 0x11 is
	     * TOP|HCENTER in Graphics. A choice whose hidden flag is nonzero keeps its number but not
	     * its text.
	     */
	    public final void paint(final Graphics g) {
	    	int index = 0;
	    	canvas.drawMenuBackground(g);
	        g.setColor(0);
	        int y = 80;

	        
	        
	        
	        if(phase  == 0){
	            index=0                    ;

	           
	            while(index < questionList[0].lines.length){
	                if(questionList[0].lines[index] != null){
	                    g.drawString(questionList[0].lines[index], 6, y, 0x14);
	                    y += 0x10 ;
	                }
	                index++                        ;
	            }
	        }
	        

	        canvas.drawCursor(g, 22, y + 3, cursor);
	        
	        g.setColor(0) ;
	        
	        g.drawString("1) ", 22, y, 0x14) ;
	        
	        g.setColor(0) ;
	        
	        
	        if (questionList[0].hidden1  == 0){
	            g.drawString(" " + choice1, 34, y, 0x14) ;
	        }
	        y += 0x10 ;
	        
	        g.setColor(0) ;
	        
	        g.drawString("2) ", 22, y, 0x14) ;
	        
	        g.setColor(0) ;
	        
	        
	        if (questionList[0].hidden2  == 0){
	              g.drawString(" " + choice2, 34, y, 0x14) ;
	        }
	        y += 0x10 ;
	        
	        g.setColor(0) ;
	        
	        g.drawString("3) ", 22, y, 0x14) ;
	        
	        g.setColor(0) ;
	        
	        
	        if (questionList[0].hidden3  == 0){
	              g.drawString(" " + choice3, 34, y, 0x14) ;
	        }
	        y += 0x10 ;
	        
	        g.setColor(0) ;
	        
	        g.drawString("4) ", 22, y, 0x14) ;
	        
	        g.setColor(0) ;
	        
	        if (questionList[0].hidden4  == 0){
	           g.drawString(" " + choice4, 34, y, 0x14) ;
	        }

	        

	        
	        // The result box is drawn only after checkAnswer; resultTimer advances once per paint.
	        if(answered  == 1){
	            
	            g.setColor(0) ;
	            
	            g.fillRect(canvas.screenWidth / 2 - 50, canvas.screenHeight - 30, 100, 25);
	            g.setColor(0xff0000) ;
	            
	            g.drawRect(canvas.screenWidth / 2 - 50, canvas.screenHeight - 30, 100, 25);
	            g.setColor(0xffffff)       ;
	            
	            g.drawString(message, canvas.screenWidth / 2, canvas.screenHeight - 20, 0x11);
	            resultTimer++;
	            
	            // After 20 paints, Visa Granted moves the canvas to state 25, and Visa Rejected
	            // moves it to state 2 with the game unpaused. resultTimer keeps rising, so the
	            // assignment repeats on every later paint.
	            if(resultTimer >= 20){
	                if(message .equals("Visa Granted")){
	                    canvas.state  = 25        ;
	                    
	                } else if(message.equals("Visa Rejected")){
	                    canvas.state = 2        ;
	                    canvas.paused  = false                  ;
	                }
	            }
	        }
	        
	        canvas.drawBitmapText("Select",4, canvas.screenHeight - 15, g, 0x00);
	        canvas.drawBitmapText("Menu", canvas.screenWidth - 40, canvas.screenHeight - 15,g, 0x00);
	        
	    }

		/**
		 * Maps selected 0..3 to choice1..choice4 of questionList[0] and compares that text with
		 * answer using equals. Any other value leaves message unchanged but still sets answered,
		 * which opens the result box.
		 */
		final void checkAnswer(final int selected) {
			
			
			if(selected==0){
				
				if (questionList[0].choice1.equals(questionList[0].answer)) {
					
					message="Visa Granted"; 
				}
				else
				{message="Visa Rejected";}
			}
			
			else if(selected==1){
				
				if (questionList[0].choice2.equals(questionList[0].answer)) {
				
					message="Visa Granted"; 
				}
				else
				{message="Visa Rejected";}
			}
			else if(selected==2){
				
				if (questionList[0].choice3.equals(questionList[0].answer)) {
				
					message="Visa Granted"; 
				}
				else
				{message="Visa Rejected";}
			}
			else if(selected==3){
				
				if (questionList[0].choice4.equals(questionList[0].answer)) {
					
					message="Visa Granted"; 
				}
				else
				{message="Visa Rejected";}
			}
			
			answered  = 1 ;
		        
	        // Restarting resultTimer gives the result box its full 20 paints.
	        resultTimer  = 0 ;
	        
		}

		final void handleKey(final int key) {
	       
			// Keys 50 and -1 move the cursor up, wrapping from the first choice to the fourth.
			if(key==50||key==-1){
				if( phase  == 0 && answered  == 0){
		            
		            cursor--;
		            if(cursor < 0){
		            	cursor=3;
		            }            
		        }
		        
			}
			else if(key==-5||key==-6){
				// Select (-5 or -6) submits only while unanswered, and only when the choice under
				// the cursor does not have its hidden flag set to 1.
				if( phase  == 0 && answered  == 0&&((cursor==0 && questionList[0].hidden1  != 1)||(cursor==1 && questionList[0].hidden2  != 1)||(cursor==2 && questionList[0].hidden3  != 1)||(cursor==3 && questionList[0].hidden4  != 1)) ){
					checkAnswer(cursor);
										
				}
			}
			else if(key==56||key==-2){
				// Keys 56 and -2 move the cursor down, wrapping from the fourth choice to the
				// first.
				if(phase  == 0 && answered  == 0){
		            
		            cursor++;
		            if(cursor > 3){
		            	cursor=0;
		            }
		        }
			}
			else if(key==-7){
			    
		         // Key -7 leaves the quiz at any time: the game is unpaused, set to state 2, and
		         // the canvas cursor goes to the top.
		         canvas.paused = false;
		         canvas.state = 2 ;
		         canvas.cursor = 0;
		                        
		    }
		
		}
}
