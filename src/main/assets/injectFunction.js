// Read by Leoma at start; the pages need no extra functions.
