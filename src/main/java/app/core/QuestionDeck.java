package app.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import leg.bc.models.Question;
import leg.bc.models.Topic;

public class QuestionDeck {

    public ArrayList<Question> questions;

    /**
     * Takes two random questions from each topic of the category, then shuffles all of them
     * together.
     */
    public QuestionDeck(Context context, String qpID) {
        this.questions = new ArrayList<>();
        Random rand = new Random();
        List<Topic> topics = Topic.findTopics(context, qpID);
        for (Topic topic : topics) {
            topic.setQuestiontoTopic(context, topic);
            ArrayList<Question> qs = topic.getQuestion();
            if (qs.size() == 1) {
                // With one question there is no second half to pick from, so it is taken once.
                this.questions.add(qs.get(0));
            } else if (qs.size() > 0) {
                // Example with 10 questions: border is 5, so A falls in 0..4 and B falls in 5..9.
                int border = qs.size()/2;
                int randomIndexA = rand.nextInt(border);
                int randomIndexB = rand.nextInt(border);
                randomIndexB = randomIndexB+border;
                this.questions.add(qs.get(randomIndexA));
                this.questions.add(qs.get(randomIndexB));
            }
        }
        Collections.shuffle(this.questions);
    }

    public List<Question> getQuestions() {
        return this.questions;
    }
}
