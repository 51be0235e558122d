/**
 * One visa question: its wrapped lines and four choices. The answer is the first choice as the
 * question file gives it; setChoices only changes the order shown. A hidden choice (1) keeps its
 * number but not its text.
 */
final class Question {
    String[] lines;
    String choice1;
    String choice2;
    String choice3;
    String choice4;
    String answer;
    int hidden1;
    int hidden2;
    int hidden3;
    int hidden4;

    Question(String[] lines, String c1, String c2, String c3, String c4) {
        this.lines = lines;
        answer = c1;
        setChoices(c1, c2, c3, c4);
    }

    final void setChoices(String c1, String c2, String c3, String c4) {
        choice1 = c1;
        choice2 = c2;
        choice3 = c3;
        choice4 = c4;
    }
}
