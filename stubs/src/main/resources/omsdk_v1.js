// Placeholder for the OM SDK service script that ships with the OMID library (stand-in).
