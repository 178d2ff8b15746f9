<?php
// Stand-in de l'archive wiki des scripts PricesTracker : la page envoyée est acceptée et ignorée (le programme ne lit pas la réponse).
