package uk.ac.evlarel.babraham.Realyser;

    /**
     * A simple exception for the Realyser application
     */
    public class RealyserException extends Exception 
    {
        /**
         * Carries a message meant to be shown to the user.
         */
        public  RealyserException(String message) { super(message); }
    }
